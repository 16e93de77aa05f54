/*
 * Drives the purchase screens under Robolectric against a local AccountServer and one TEABoxEnv,
 * with this test playing the game over a UDP socket. The server, the account URL property and the
 * env are set up only once, on the first setUp, because the server field is static. Each test then
 * opens a fresh socket and does a CFG requestStart handshake, so the env sends later messages to
 * that socket. Tests start activities with an intent carrying the order, click views, and read
 * what the game gets through payMessage. payMessage receives on a worker thread while waitFor
 * keeps sleeping and advancing the main looper.
 */
package com.evvidor.teamateservice.env.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvidor.teamateservice.env.ENVProtocol;
import com.evvidor.teamateservice.env.ProviderUtils.TEAAccount;
import com.evvidor.teamateservice.env.TEABoxEnv;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AccountServer;

// Job 14: the purchase screens, with the account stand-in and the env channel (TEABoxEnv alone)
// whose repacker is a UDP client that sent a CFG.
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
	/**
	 * Static, so it outlives each test instance; its null check in setUp keeps the server,
	 * property and env from being set up twice.
	 */
	private static AccountServer server;
	private DatagramSocket game;
	/**
	 * Every screen is started with this order; "Gold" and "6" are what the root screen shows, and
	 * "Gold" is the product setPaid marks as paid.
	 */
	private final UserOrder order = new UserOrder("g1", "Game", "Gold", "6");

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			server = new AccountServer();
			System.setProperty("teamate.acc.url", server.url());
			new TEABoxEnv().Start(5);
		}
		// An ephemeral loopback port gives each test a new game address. The 10 s timeout bounds
		// receive, so payMessage's worker thread ends even when no message arrives.
		game = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		game.setSoTimeout(10000);
		// The handshake has to come first so the env has somewhere to send later messages. The
		// reply's type is checked to be CFG, which shows the env answered this socket.
		byte[] cfg = ENVProtocol.makeProtocolJson(ENVProtocol.TYPE_CFG, "{\"method\":\"requestStart\"}").getBytes("UTF-8");
		game.send(new DatagramPacket(cfg, cfg.length, new InetSocketAddress("127.0.0.1", ENVProtocol.UDP_PORT_TEAmateService)));
		assertEquals(ENVProtocol.TYPE_CFG, ENVProtocol.parseProtocolJson(receive())[0]);
	}

	@After
	public void tearDown() {
		game.close();
	}

	@Test
	public void rootShowsTheOrderAndPurchaseAsksTheGameToPay() throws Exception {
		Activity root = start(PurchaseRootActivity.class, intent());
		assertEquals("Gold", text(root, com.norveren.tv.room.R.id.gridlayout));
		assertEquals("6", text(root, com.norveren.tv.room.R.id.store));
		// The click must finish the root screen and make the env send the game a pay request.
		root.findViewById(com.evvidor.teamateservice.R.id.btnVerifyCode).performClick();
		assertTrue(root.isFinishing());
		assertEquals("{\"method\":\"pay\"}", payMessage());
	}

	@Test
	public void loginGoesToLoginScreenUnlessAnAccountRowSaysLoggedIn() {
		// With only a LOGIN_NO row, login from the root goes to LoginActivity. After a LOGIN_YES
		// row for u1 is added, it goes straight to the order screen and AccSverApi takes u1 as its
		// user id.
		account(TEAAccount.LOGIN_NO, "u0");
		assertEquals(LoginActivity.class.getName(), loginFromRoot().getComponent().getClassName());
		account(TEAAccount.LOGIN_YES, "u1");
		assertEquals(PurchaseOrderActivity.class.getName(), loginFromRoot().getComponent().getClassName());
		assertEquals("u1", AccSverApi.msAccUserId);
	}

	@Test
	public void loginScreenGetsCodeThenRegistersOrLogsInAndStoresTheAccount() throws Exception {
		Activity login = start(LoginActivity.class, intent());
		login.findViewById(com.norveren.sdk.R.id.pullFromEnd).performClick();
		// With the phone field still empty, the pullFromEnd click only shows an alert. The test
		// waits because the dialog may be posted from another thread.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("手机号不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) login.findViewById(com.norveren.sdk.R.id.pullFromStart)).setText("13800000001");
		login.findViewById(com.norveren.sdk.R.id.pullFromEnd).performClick();
		// With a number filled in, the same click makes the server record an SMS for that number.
		waitFor(() -> server.smsSent.contains("13800000001"));
		((EditText) login.findViewById(com.norveren.sdk.R.id.both)).setText("1234");
		// First pass: code 1234 through pullDownFromTop. The second pass below uses a fresh screen
		// and manualOnly with code 5678, and both must open the order screen.
		login.findViewById(com.norveren.sdk.R.id.pullDownFromTop).performClick();
		assertEquals(PurchaseOrderActivity.class.getName(), waitForNext().getComponent().getClassName());

		login = start(LoginActivity.class, intent());
		((EditText) login.findViewById(com.norveren.sdk.R.id.pullFromStart)).setText("13800000001");
		((EditText) login.findViewById(com.norveren.sdk.R.id.both)).setText("5678");
		login.findViewById(com.norveren.sdk.R.id.manualOnly).performClick();
		Intent order = waitForNext();
		assertEquals(PurchaseOrderActivity.class.getName(), order.getComponent().getClassName());
		// The order extras are carried on into the next screen's intent.
		assertEquals("Gold", order.getStringExtra("user_order_product_name"));
		try (Cursor c = login.getContentResolver().query(TEAAccount.URL_TEAACCOUNT, null, TEAAccount.COLUMN_USERID + "=?",
				new String[] {"13800000001"}, null)) {
			// After both passes the provider holds two rows for the number. The first row read is
			// marked logged in and holds "100" as its TEA money.
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals(1, c.getInt(c.getColumnIndex(TEAAccount.COLUMN_ISLOGIN)));
			assertEquals("100", c.getString(c.getColumnIndex(TEAAccount.COLUMN_TEAMONEY)));
		}
	}

	@Test
	public void orderScreenShowsBalanceAndStrategiesAndWalletPaysOnlyOncePaid() throws Exception {
		// Registering through the API, rather than the screens, leaves the logged-in account that
		// orderScreen expects, with balance "100".
		assertTrue(new AccSverApi().phoneRegister("13800000002", "1234"));
		ViewGroup strategies = orderScreen().findViewById(com.evvidor.teamateservice.R.id.textView1);
		// The third strategy child shows "50 T".
		assertEquals("50 T", ((TextView) strategies.getChildAt(2)).getText().toString());

		// Before the server marks the order paid, the wallet click sends the game code "0"; after
		// setPaid, the same click sends "1".
		strategies.findViewById(com.evvidor.teamateservice.R.id.etAccPhoneNum).performClick();
		assertEquals("0", new JSONObject(payMessage()).getString("code"));
		server.setPaid("13800000002", "Gold");
		orderScreen().findViewById(com.evvidor.teamateservice.R.id.etAccPhoneNum).performClick();
		assertEquals("1", new JSONObject(payMessage()).getString("code"));
	}

	@Test
	public void strategyOpensCommitScreenWhosePollingEndsOnceOrderIsPaid() throws Exception {
		assertTrue(new AccSverApi().phoneRegister("13800000003", "1234"));
		((ViewGroup) orderScreen().findViewById(com.evvidor.teamateservice.R.id.textView1)).getChildAt(1).performClick();
		Intent commit = waitForNext();
		assertEquals(PurchaseCommitActivity.class.getName(), commit.getComponent().getClassName());
		Activity qr = start(PurchaseCommitActivity.class, commit);
		assertEquals("WeChat Pay", text(qr, com.norveren.sdk.R.id.rotate));
		assertEquals("Alipay", text(qr, com.norveren.tv.room.R.id.gridview));
		assertNotNull(((ImageView) qr.findViewById(com.norveren.sdk.R.id.flip)).getDrawable());

		// Once the server marks the order paid, the commit screen's polling must send code "1" to
		// the game and finish itself.
		server.setPaid("13800000003", "Gold");
		JSONObject result = new JSONObject(payMessage());
		assertEquals("1", result.getString("code"));
		assertTrue(qr.isFinishing());
	}

	// the order screen of the logged-in user, once its balance and strategy buttons are there
	private Activity orderScreen() throws InterruptedException {
		Activity a = start(PurchaseOrderActivity.class, intent());
		ViewGroup strategies = a.findViewById(com.evvidor.teamateservice.R.id.textView1);
		// The three strategy children are added asynchronously, so the test waits for all of them
		// before reading the balance.
		waitFor(() -> strategies.getChildCount() == 3);
		assertEquals("100", text(a, com.norveren.tv.room.R.id.title_layout));
		return a;
	}

	private Intent loginFromRoot() {
		// No wait is needed here, so the click must start the next screen synchronously.
		start(PurchaseRootActivity.class, intent()).findViewById(com.norveren.sdk.R.id.manualOnly).performClick();
		return next();
	}

	private void account(int isLogin, String userId) {
		ContentValues values = new ContentValues();
		values.put(TEAAccount.COLUMN_ISLOGIN, isLogin);
		values.put(TEAAccount.COLUMN_USERID, userId);
		// The fixed token "t" only fills the column; the tests use the login flag and user id of
		// the row.
		values.put(TEAAccount.COLUMN_TOKENID, "t");
		RuntimeEnvironment.getApplication().getContentResolver().insert(TEAAccount.URL_TEAACCOUNT, values);
	}

	private Intent intent() {
		Intent i = new Intent();
		order.putToIntent(i);
		return i;
	}

	private static Activity start(Class<? extends Activity> c, Intent i) {
		// setClass gives the intent its component; setup() runs create, start and resume so views
		// are populated.
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next() {
		// getNextStartedActivity consumes the intent. waitForNext therefore only peeks while
		// waiting and consumes once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Intent waitForNext() throws InterruptedException {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next();
	}

	// the TEA_VALUE of the next ACC_PURCHASE message the game gets; the main looper runs meanwhile
	private String payMessage() throws Exception {
		// A one-element array lets the lambda hand back its result. An exception, including a
		// receive timeout, leaves it null, and the caller's assertion then fails.
		String[] msg = new String[1];
		Thread t = new Thread(() -> {
			try {
				msg[0] = ENVProtocol.parseProtocolJson(receive())[1];
			} catch (Exception e) {
			}
		});
		t.start();
		// The worker thread does the blocking receive, because this thread has to keep the main
		// looper running so the screens can post their sends.
		waitFor(() -> !t.isAlive());
		return msg[0];
	}

	private String receive() throws Exception {
		// A 4096-byte buffer. A longer datagram would be cut short, and its JSON would then fail
		// to parse.
		DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
		game.receive(p);
		return new String(p.getData(), 0, p.getLength(), "UTF-8");
	}

	// lets the screens' threads run and the main looper's clock go on, until done
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds, so a condition that never holds fails after about 10 s of real sleep
		// and 20 s of looper time.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.getAsBoolean());
	}
}
