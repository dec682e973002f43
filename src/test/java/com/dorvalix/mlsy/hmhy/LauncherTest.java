/*
 * Runs the launcher activity under Robolectric against local test servers. Each test first seeds
 * an installed library and its JSON record, or publishes a library, or stops the servers. It then
 * runs the launcher until it starts TestCpp and checks the libs directory, the stored record, the
 * status text and the server log. setUp boots fresh statics and servers and tearDown stops them,
 * so no test inherits another's state. next(...) then builds the game activity the launcher asked
 * for.
 */
package com.dorvalix.mlsy.hmhy;

import static com.dorvalix.mlsy.hmhy.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher: channel check, library update, then the game. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private Context app = RuntimeEnvironment.getApplication();
	/**
	 * The app's private libs directory, where the launcher is checked to keep, replace and back up
	 * libtestcpp.so.
	 */
	private File libs = app.getDir("libs", Context.MODE_PRIVATE);
	private byte[] served;

	@Before
	public void setUp() throws Exception {
		boot();
		// The bytes the servers hand out as the library, read from the build output; installed
		// files are compared against them.
		served = Files.readAllBytes(new File("target/native/libtestcpp.so").toPath());
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	private static String md5(byte[] data) throws Exception {
		// Hex digest through the launcher's own converter, so the record written here has the same
		// format as the one the launcher compares.
		return MoliMainActivity.convertToHexString(MessageDigest.getInstance("MD5").digest(data));
	}

	/** A library of the given version already in place, as an earlier update left it. */
	private void installed(byte[] lib, int version) throws Exception {
		// Writes both the library file and the sojsonfile record; a published version above the
		// recorded one, e.g. 2 against 1, is what leads to a download.
		Files.write(new File(libs, "libtestcpp.so").toPath(), lib);
		FileOutputStream out = app.openFileOutput("sojsonfile", Context.MODE_PRIVATE);
		out.write(("{\"version\":" + version + ",\"md5\":\"" + md5(lib) + "\"}").getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	private MoliMainActivity launchUntilGame() throws Exception {
		final MoliMainActivity launcher = Robolectric.buildActivity(MoliMainActivity.class).setup().get();
		// The update check answers off the main thread, so the looper is polled; peek leaves the
		// intent queued so next() can still create the game.
		until(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		Intent next = shadowOf(launcher).peekNextStartedActivity();
		assertEquals(TestCpp.class.getName(), next.getComponent().getClassName());
		// Handing over to the game finishes the launcher.
		assertTrue(launcher.isFinishing());
		return launcher;
	}

	@Test
	public void upToDateLibraryStartsTheGameAtOnce() throws Exception {
		installed(served, 1);
		MoliMainActivity launcher = launchUntilGame();
		assertEquals("最新版本，不需要更新....", launcher.textview.getText().toString());
		// No library transfer appears in the server log when the versions match.
		assertFalse(servers.log.toString().contains("libtestcpp.so ->"));
	}

	@Test
	public void newerLibraryIsDownloadedCheckedAndMovedIntoPlace() throws Exception {
		byte[] old = "old library".getBytes(StandardCharsets.UTF_8);
		installed(old, 1);
		// Version 2 with a download URL and no digest given; the assertions below show the
		// launcher then accepts the served bytes.
		servers.publishLibrary(2, true, null);
		MoliMainActivity launcher = launchUntilGame();
		// The channel query is the first request, before the library is fetched.
		assertTrue(servers.log.get(0).startsWith("GET https://203.0.113.1/cg_channel/"));
		assertArrayEquals(served, Files.readAllBytes(new File(libs, "libtestcpp.so").toPath()));
		// The replaced library is kept under the _old name, and the temporary _new file is gone
		// once it was moved into place.
		assertArrayEquals(old, Files.readAllBytes(new File(libs, "libtestcpp_old.so").toPath()));
		assertFalse(new File(libs, "libtestcpp_new.so").exists());
		JSONObject stored = new JSONObject(new String(Files.readAllBytes(new File(app.getFilesDir(), "sojsonfile").toPath()), StandardCharsets.UTF_8));
		assertEquals(2, stored.getInt("version"));
		assertEquals(md5(served), stored.getString("md5"));
		// The static path now names the replaced file.
		assertEquals(new File(libs, "libtestcpp.so").getAbsolutePath(), MoliMainActivity.sofilepath);
		// the game loads the downloaded library and tells the engine its channel
		next(launcher);
		assertTrue(log("cocos2dx").contains("event channel=moli115 0 0"));
	}

	@Test
	public void libraryWithWrongMd5IsDiscardedAndTheGameStarts() throws Exception {
		installed(served, 1);
		// A digest that the served bytes don't match: the download is discarded and the installed
		// library stays as it was.
		servers.publishLibrary(2, true, "0123456789abcdef0123456789abcdef");
		MoliMainActivity launcher = launchUntilGame();
		assertEquals("资源文件验证不匹配，尝试启动游戏中....", launcher.textview.getText().toString());
		assertFalse(new File(libs, "libtestcpp_new.so").exists());
		assertArrayEquals(served, Files.readAllBytes(new File(libs, "libtestcpp.so").toPath()));
		// The game is still created from the launcher's intent.
		next(launcher);
	}

	@Test
	public void unreachableChannelServerStartsTheGameWithTheLibraryItHas() throws Exception {
		installed(served, 1);
		// Servers stopped after boot, so the channel request cannot be answered.
		servers.stop();
		next(launchUntilGame());
		// restart() zeroed this, so the 1 here was read from the installed record, since no answer
		// replaced it.
		assertEquals(1, MoliMainActivity.new_so_version);
	}

	@Test
	public void channelAnswerWithoutUrlKeepsTheErrorText() throws Exception {
		// false: the channel answer carries no library URL.
		servers.publishLibrary(2, false, null);
		MoliMainActivity launcher = Robolectric.buildActivity(MoliMainActivity.class).setup().get();
		// No game start to wait for here, so wait for the request, then settle so its answer
		// reaches the text view.
		until(() -> servers.log.size() > 0);
		settle();
		assertEquals("资源文件下载地址错误，无法更新....", launcher.textview.getText().toString());
		// Without a URL the launcher keeps its error text and starts nothing.
		assertNull(shadowOf(launcher).peekNextStartedActivity());
	}
}
