/*
 * Parses a WebDAV PROPFIND reply into one ZWMetaData tree with SAX. The first response element
 * fills the root entry, and each later one becomes a child. startElement picks the entry being
 * filled and the current property, characters writes name, type, date or length as text arrives,
 * and endElement attaches each finished child. Only folders and supported file formats become
 * children. parse must run before getResult, and all parsing state lives in fields of the
 * instance.
 */
package parser;

import android.net.Uri;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.fileops.FileOperation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PropfindParser extends DefaultHandler {
	
	private ZWMetaData mMeta;
	private ZWMetaData mParsingMeta;
	private String mCurPropName;
	private final StringBuilder mText = new StringBuilder();
	
	private int mResponseCount = 0;
	
	public static final String RESPONSE = "response";
	public static final String HREF = "href";
	public static final String LASTMODIFIED = "getlastmodified";
	public static final String CONTENTLENGTH = "getcontentlength";
	public static final String COLLECTION = "collection";
	
	public PropfindParser() {
		// Dates come in the HTTP form, e.g. "Tue, 12 May 2015 15:50:38 GMT"; kk reads hours as
		// 1-24.
		mFormatter = new SimpleDateFormat(
				"EEE, dd MMM yyyy kk:mm:ss zzz", Locale.US);
	}
	
	public boolean parse(String xml, FileOperation operation) {
		try {
			InputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// With namespaces on, localName is the bare name without a prefix such as "D:", so it
			// matches the constants.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			
			// Resetting the count and the root lets one parser be reused for another reply.
			mResponseCount = 0;
			mMeta = new ZWMetaData();
			
			parser.parse(inputStream, this);
			
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			// On any failure getResult may still hold a partly filled or earlier tree.
			return false;
	}
	
	public ZWMetaData getResult() {
		return mMeta;
	}
	
	/*
	 * SAX parser method
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
		// external entities are never loaded
		return new InputSource(new StringReader(""));
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String chars = new String(ch, start, length);
		if (mCurPropName == null)
			return;
		// SAX can split one text value over several calls, so text is gathered and the field is
		// rewritten from all of it each time: "/dav/a" then "b.dwg" sets name "a", then "ab.dwg".
		mText.append(chars);
		if (mCurPropName.equals(HREF)) {
			String path = Uri.decode(mText.toString());
			String extractFileName = ZWString.lastPathComponent(path);
			// When the href gives no last component, "/" stands in as the name.
			if (extractFileName == null || extractFileName.isEmpty()) {
				extractFileName = "/";
			}
			mParsingMeta.setName(extractFileName);
			mParsingMeta.setContentType(ZWString.pathExtension(extractFileName));
		} else if (mCurPropName.equals(LASTMODIFIED)) {
			try {
				Date date = mFormatter.parse(mText.toString());
				mParsingMeta.setModifyDate(date.getTime());
			} catch (ParseException e) {
				// A date that does not parse, even a partial first chunk, falls back to the
				// current time.
				mParsingMeta.setModifyDate(System.currentTimeMillis());
			}
		} else if (mCurPropName.equals(CONTENTLENGTH)) {
			try {
				mParsingMeta.setContentLength(Long.parseLong(mText.toString().trim()));
			} catch (NumberFormatException e) {
				// The text so far is not a whole number, so the length is left as it is.
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// With no current property, text between elements is ignored by characters.
		mCurPropName = null;
		if (localName.equals(RESPONSE)) {
			// The root entry is the result itself, so it is only released, never added as its own
			// child.
			if (mMeta == mParsingMeta) {
				mParsingMeta = null;
			} else {
				if (mParsingMeta.isFolder() || ElreVan_Api_FileTypeManager.isSupportFileFormat(mParsingMeta.getName())) {
					if (mMeta.getChildren() == null) {
						mMeta.setChildren(new ArrayList<ZWMetaData>());
					}
					mMeta.getChildren().add(mParsingMeta);
				}
				mParsingMeta = null;
			}
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,Attributes atts) throws SAXException {
		mCurPropName = localName;
		mText.setLength(0);
		if (localName.equals(RESPONSE)) {
			mResponseCount++;
			// The first response describes the requested folder itself.
			if (mResponseCount == 1) {
				mParsingMeta = mMeta;
			} else {
				mParsingMeta = new ZWMetaData();
			}
		} else if (localName.equals(COLLECTION)) {
			// A collection element marks the entry being filled as a folder.
			mParsingMeta.setType("Folder");
		}
	}
	
	private SimpleDateFormat mFormatter;
}
