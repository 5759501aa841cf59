// Stand-in for the closed Huawei HMS secure-network helper: a trust manager that trusts the certificates of a
// key store file (BKS where the platform has it, else the platform's default type).
package g5;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class e_2 implements X509TrustManager {
    private final X509TrustManager delegate;

    public e_2(InputStream keyStoreStream, String password) throws IOException, NoSuchAlgorithmException {
        try {
            KeyStore store;
            try {
                store = KeyStore.getInstance("BKS");
            } catch (java.security.KeyStoreException e) {
                store = KeyStore.getInstance(KeyStore.getDefaultType());
            }
            store.load(keyStoreStream, password.toCharArray());
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(store);
            X509TrustManager found = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                }
            }
            if (found == null) {
                throw new NoSuchAlgorithmException("No X509 trust manager");
            }
            delegate = found;
        } catch (CertificateException | java.security.KeyStoreException e) {
            throw new IOException(e);
        } finally {
            keyStoreStream.close();
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
