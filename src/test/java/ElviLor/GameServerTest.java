/*
 * Calls the game-server bridges GSCAuthentication, GSCPeople and GSCBank against the local server
 * that Game.launch starts, and reads each answer through a Game.Reply. The tests cover the
 * credential and token exchange and the session the current-user request needs. They also cover
 * creating, starting and reading a bank transaction, and how refused connections and server
 * refusals reach errorCB with a code and a message.
 */
package ElviLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import baku.mbgmng.Define;

import com.ralnevan.android.bank.Debit;

import java.net.ServerSocket;

import jp.mbga.a12018975.Game;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameServerTest {
	@Before
	public void launch() throws Exception {
		Game.launch();
	}

	/**
	 * Returns a fresh temporary credential, which requestToken then takes as its verifier.
	 */
	private static String temporaryCredential() throws Exception {
		Game.Reply reply = new Game.Reply();
		GSCAuthentication.requestTemporaryCredential(reply);
		return (String) reply.await().value;
	}

	@Test
	public void temporaryCredentialGivesAnOauthToken() throws Exception {
		// Expects 36 characters of lowercase hex digits and dashes, the length of a dashed UUID.
		assertTrue(temporaryCredential().matches("[0-9a-f-]{36}"));
	}

	@Test
	public void tokenOpensTheSessionThatCurrentUserNeeds() throws Exception {
		Game.Reply refused = new Game.Reply();
		GSCPeople.requestGetCurrentUser("nickname", refused);
		// This call is made before any token request in this test, and the server refuses it with
		// 401.
		assertEquals(401, refused.await().code);
		assertEquals("no session", refused.error);

		Game.Reply token = new Game.Reply();
		GSCAuthentication.requestToken(temporaryCredential(), token);
		assertEquals("success", token.await().value);

		Game.Reply user = new Game.Reply();
		GSCPeople.requestGetCurrentUser("id,nickname", user);
		JSONObject userData = (JSONObject) user.await().value;
		assertEquals("1001", userData.getString("id"));
		assertEquals("stand-in player", userData.getString("nickname"));
		// Only the two requested fields come back, id and nickname, hence the length of two.
		assertEquals(2, userData.length());

		// The WebView's own cookies come as "name=value" pairs.
		CookieManager cookies = CookieManager.getInstance();
		String host = Define.GSC_GAMESERVER_HOST();
		// Keeps only the text after "[value: " up to the next "]". For example, "[name:
		// sessionid][value: abc]" gives abc.
		String session = cookies.getCookie(host).replaceAll(".*\\[value: ([^\\]]*)].*", "$1");
		cookies.removeAllCookie();
		// The cookies are rebuilt with lang placed before the session, so the request below checks
		// that the session is still found among other cookies.
		cookies.setCookie(host, "lang=ja");
		cookies.setCookie(host, "sessionid=" + session);
		Game.Reply again = new Game.Reply();
		GSCPeople.requestGetCurrentUser("id", again);
		assertEquals("1001", ((JSONObject) again.await().value).getString("id"));
	}

	@Test
	public void unreachableServerReachesErrorCB() throws Exception {
		// Binding port 0 takes a free port from the system; closing the socket then leaves nothing
		// listening there, so a connection to it is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		String host = Define.GSC_GAMESERVER_HOST();
		System.setProperty("gsc.host", "localhost:" + closed.getLocalPort());
		Game.Reply reply = new Game.Reply();
		GSCAuthentication.requestTemporaryCredential(reply);
		// Restored right after the request is started, because Define reads the property on every
		// call and the other tests need the real host.
		System.setProperty("gsc.host", host);
		// A refused connection arrives with code -1 instead of an HTTP status.
		assertEquals(-1, reply.await().code);
		assertTrue(reply.error, reply.error.contains("refused"));
	}

	@Test
	public void wrongVerifierReachesErrorCB() throws Exception {
		Game.Reply token = new Game.Reply();
		GSCAuthentication.requestToken("not-issued", token);
		assertEquals(401, token.await().code);
		assertEquals("unknown verifier", token.error);
		// Only the success path sets value, so after errorCB it stays null.
		assertNull(token.value);
	}

	@Test
	public void bankDebitIsCreatedStartedAndRead() throws Exception {
		Game.Reply created = new Game.Reply();
		GSCBank.requestCreateTransactionByItem("potion", "2", created);
		// The created id is the value passed to the start and get calls below.
		String id = (String) created.await().value;

		Game.Reply started = new Game.Reply();
		GSCBank.requestStartTransaction(id, started);
		assertEquals(id, started.await().value);

		Game.Reply got = new Game.Reply();
		GSCBank.requestGetTransaction(id, got);
		Debit.Transaction transaction = (Debit.Transaction) got.await().value;
		assertEquals(id, transaction.getId());
		// The comment joins the item name and the count, so potion with 2 reads "item potion x 2",
		// and a started transaction reports the state open.
		assertEquals("item potion x 2", transaction.getComment());
		assertEquals("open", transaction.getState());
	}

	@Test
	public void unknownTransactionReachesErrorCB() throws Exception {
		Game.Reply started = new Game.Reply();
		GSCBank.requestStartTransaction("tr999", started);
		// tr999 was never created, so both start and get answer 404.
		assertEquals(404, started.await().code);
		assertEquals("unknown transaction", started.error);

		Game.Reply got = new Game.Reply();
		GSCBank.requestGetTransaction("tr999", got);
		assertEquals(404, got.await().code);
	}
}
