package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.eloqua.EloquaConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** GetOAuthAccessToken, RefreshOAuthAccessToken and GetOAuthAuthorizationUrl against the stand-in's sign-in. */
class OAuthTest {
	static {
		// No browser here: the code grant fetches the authorization URL itself.
		System.setProperty("java.awt.headless", "true");
	}

	private static EloquaConnection connect(String more) throws SQLException {
		return (EloquaConnection) DriverManager.getConnection(StandIn.url("OAuthClientId=client;OAuthClientSecret=secret;" + more));
	}

	/** The first row's value of a column. */
	private static String first(ResultSet rs, String column) throws SQLException {
		assertTrue(rs.next());
		return rs.getString(column);
	}

	private static String exec(EloquaConnection c, String sql, String column) throws SQLException {
		return first(ConnectionFactory.createStatement(c).executeQuery(sql), column);
	}

	@Test
	void codeGrantThenRefresh() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String callback = "http://127.0.0.1:" + port + "/cb";
		EloquaConnection c = connect("CallbackURL=" + callback);
		assertEquals(EloquaConstants.oauthAuthorizeUrl + "?response_type=code&client_id=client&redirect_uri="
				+ StringUtil.urlEncode(callback) + "&scope=full", exec(c, "EXEC GetOAuthAuthorizationUrl @CallbackUrl='" + callback + "'", "URL"));

		// AuthMode APP (the one mode the op takes), GrantType code by default. The stand-in redirects
		// to the callback with a code, which is only good for one token.
		ResultSet rs = ConnectionFactory.createStatement(c).executeQuery("EXEC GetOAuthAccessToken @AuthMode='APP'");
		String access = first(rs, "OAuthAccessToken"), refresh = rs.getString("OAuthRefreshToken");
		assertNotNull(access);
		assertEquals("28800", rs.getString("ExpiresIn"));

		CallableStatement call = ConnectionFactory.createCallableStatement("{call RefreshOAuthAccessToken(?)}", c);
		call.setString(1, refresh);
		String renewed = first(call.executeQuery(), "OAuthAccessToken");
		assertNotNull(renewed);
		assertNotEquals(access, renewed);
		// A refresh token is used up by the refresh.
		SQLException e = assertThrows(SQLException.class, () -> call.executeQuery());
		assertTrue(e.getMessage().contains("invalid_grant"), e.getMessage());
	}

	@Test
	void passwordGrantSavesTokensThatAQueryUses(@TempDir Path dir) throws Exception {
		File saved = new File(dir.toFile(), "oauth/settings.txt");
		String token = exec(connect("OAuthSettingsLocation=" + saved), "EXEC GetOAuthAccessToken @AuthMode='APP', @GrantType='password'",
				"OAuthAccessToken");
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(saved)) {
			p.load(in);
		}
		assertEquals(token, p.getProperty("OAuthAccessToken"));
		assertEquals("bearer", p.getProperty("TokenType"));

		// A wrong password: the query gets in with the saved token (bearer), and only with it.
		String url = "jdbc:eloqua:Company=Acme;User=ann;Password=wrong;";
		SQLException e = assertThrows(SQLException.class,
				() -> ConnectionFactory.createStatement((EloquaConnection) DriverManager.getConnection(url)).executeQuery("SELECT Id FROM Campaign"));
		assertTrue(e.getMessage().contains("401"), e.getMessage());
		EloquaConnection c = (EloquaConnection) DriverManager.getConnection(url + "OAuthSettingsLocation=" + saved);
		assertNotNull(ConnectionFactory.createStatement(c).executeQuery("SELECT Id FROM Campaign"));
	}

	@Test
	void unsupportedGrantTypeAndAuthMode() throws Exception {
		EloquaConnection c = connect("");
		SQLException e = assertThrows(SQLException.class, () -> exec(c, "EXEC GetOAuthAccessToken @AuthMode='APP', @GrantType='implicit'", "x"));
		assertTrue(e.getMessage().contains("GrantType [implicit] not supported."), e.getMessage());
		// The script's default AuthMode is WEB, which the op does not take.
		e = assertThrows(SQLException.class, () -> exec(c, "EXEC GetOAuthAccessToken @GrantType='password'", "x"));
		assertTrue(e.getMessage().contains("AuthMode [Web] not supported."), e.getMessage());
	}
}
