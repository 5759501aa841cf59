package xml;

import android.util.Xml;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the XML answers of SugarSync: text of an element, skipping of subtrees, the service's date
 * format, and a folder's contents listing as metas.
 */
public class XmlHelper {
    /**
     * The answers use no namespace.
     */
    public static final String namespace = null;

    private SimpleDateFormat dateFormat;

    public static XmlHelper newInstance() {
        return new XmlHelper();
    }

    /**
     * SugarSync times read like "2009-09-25T16:49:56.000-0700" once the colon of the offset is
     * dropped.
     */
    public SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        }
        return dateFormat;
    }

    /**
     * The text of the current element; the parser is left on its end tag.
     */
    public String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Skips the current element with everything inside it.
     */
    public void skipTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A copy of parent whose children are the entries of a collectionContents answer: each
     * "collection" becomes a folder and each "file" a file, named under the parent's path and
     * identified by its ref URL. A file whose data is not on the server gets the length -1. An
     * answer that does not parse gives null.
     */
    public ZWMetaData parseMetaData(byte[] body, ZWMetaData parent) {
        ZWMetaData result = new ZWMetaData();
        result.setChildren(new ArrayList<ZWMetaData>());
        result.setName(parent.getName());
        result.setType(parent.getType());
        result.setContentType(parent.getContentType());
        result.setContentLength(parent.getContentLength());
        result.setModifyDate(parent.getModifyDate());
        result.setIdentifier(parent.getIdentifier());
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(body), "UTF-8");
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, namespace, "collectionContents");
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                String tag = parser.getName();
                if (tag.equalsIgnoreCase("collection") || tag.equalsIgnoreCase("file")) {
                    ZWMetaData child = readEntry(parser, tag.equalsIgnoreCase("collection"), parent.getName());
                    if (child.getName() != null) {
                        result.getChildren().add(child);
                    }
                } else {
                    skipTag(parser);
                }
            }
        } catch (XmlPullParserException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return result;
    }

    private ZWMetaData readEntry(XmlPullParser parser, boolean isFolder, String parentPath) throws IOException, XmlPullParserException {
        ZWMetaData meta = new ZWMetaData();
        meta.setType(isFolder ? "Folder" : null);
        boolean present = true;
        long size = 0;
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            String tag = parser.getName();
            if (tag.equalsIgnoreCase("displayName")) {
                String name = readText(parser);
                meta.setName(ZWString.stringByAppendPathComponent(parentPath, name));
                if (!isFolder) {
                    meta.setContentType(ZWString.pathExtension(name));
                }
            } else if (tag.equalsIgnoreCase("ref")) {
                meta.setIdentifier(readText(parser));
            } else if (tag.equalsIgnoreCase("size")) {
                size = Long.parseLong(readText(parser).trim());
            } else if (tag.equalsIgnoreCase("presentOnServer")) {
                present = Boolean.parseBoolean(readText(parser).trim());
            } else if (tag.equalsIgnoreCase("lastModified")) {
                String date = readText(parser);
                // "…-07:00" loses the colon of its offset: "…-0700".
                int colon = date.lastIndexOf(':');
                if (colon > date.length() - 4) {
                    date = date.substring(0, colon) + date.substring(colon + 1);
                }
                try {
                    meta.setModifyDate(getDateFormat().parse(date).getTime());
                } catch (ParseException e) {
                }
            } else {
                skipTag(parser);
            }
        }
        if (!isFolder) {
            meta.setContentLength(present ? size : -1);
        }
        return meta;
    }
}
