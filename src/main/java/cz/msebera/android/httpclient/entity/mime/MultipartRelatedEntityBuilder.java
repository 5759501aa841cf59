package cz.msebera.android.httpclient.entity.mime;

/**
 * Builds a multipart/related body (metadata part, then content part), the form that upload APIs
 * take for a file together with its metadata. The parts keep the order they were added in.
 */
public class MultipartRelatedEntityBuilder extends MultipartEntityBuilder {

    public static MultipartRelatedEntityBuilder create() {
        MultipartRelatedEntityBuilder builder = new MultipartRelatedEntityBuilder();
        builder.setMimeSubtype("related");
        return builder;
    }
}
