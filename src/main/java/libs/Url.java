/*
 * Downloads a URL's whole body as UTF-8 text and returns "" on any exception, so an empty body
 * looks the same as a failure.
 */
package libs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Url {
	public static String getUrl(String endereco) {
		try {
			HttpURLConnection conexao = (HttpURLConnection) new URL(endereco).openConnection();
			// HttpURLConnection throws here for error statuses such as 500, so those also end as
			// "".
			try (InputStream in = conexao.getInputStream()) {
				ByteArrayOutputStream corpo = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int lidos;
				while ((lidos = in.read(buffer)) != -1)
					corpo.write(buffer, 0, lidos);
				return corpo.toString("UTF-8");
			} finally {
				conexao.disconnect();
			}
		} catch (Exception e) {
			return "";
		}
	}
}
