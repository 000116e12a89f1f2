/*
 * X509 trust manager that hands every check to the first X509TrustManager from the platform's
 * default TrustManagerFactory. It adds no checks of its own, so any CertificateException from the
 * platform manager reaches the caller unchanged.
 */
package net.wr.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** 把证书校验交给系统默认的信任管理器 */
public class MytmArray implements X509TrustManager {
	private X509TrustManager platform;

	public MytmArray() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default set of trusted
			// certificates.
			tmf.init((KeyStore) null);
			// Only the first X509TrustManager found is kept; the loop stops there.
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					platform = (X509TrustManager) tm;
					break;
				}
			}
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platform.getAcceptedIssuers();
	}
}
