/*
 * Runs InitConfigData against the test backend and checks what it stores. Success signals 0, sets
 * AppConstants.isReadConfig and fills the config preferences. A stopped backend signals 1 and
 * leaves them empty.
 */
package cn.prilatix.mstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import cn.prilatix.mstapp.custom.InitConfigData;
import cn.prilatix.mstapp.custom.MyApplication;
import cn.prilatix.mstapp.interfaces.OnCompleteListening;
import cn.prilatix.mstapp.kit.AppConstants;
import cn.prilatix.mstapp.kit.ConfigProvider;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoadTest {
	private BackendServer backend;
	private final int[] heard = { -1 };

	@Before
	public void setUp() {
		backend = Backend.start();
		// isReadConfig is static and outlives a test, so each test starts from false and a stale
		// true cannot pass the failure case.
		AppConstants.isReadConfig = false;
	}

	@After
	public void tearDown() {
		if (backend != null) {
			backend.stop();
		}
	}

	private void load() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		InitConfigData initConfigData = new InitConfigData(activity);
		initConfigData.setOnTestListening(new OnCompleteListening() {
			public void TestListening(int index) {
				heard[0] = index;
			}
		});
		initConfigData.start();
		// Blocks until the listener has answered, with 0 or 1, or fails after until's 20 seconds.
		Backend.until(() -> heard[0] != -1);
	}

	private SharedPreferences config() {
		return MyApplication.getInstance().getSharedPreferences("config", 0);
	}

	@Test
	public void loadsEveryKeyTheCodeReads() throws Exception {
		load();
		assertEquals(0, heard[0]);
		assertTrue(AppConstants.isReadConfig);
		assertEquals("http://127.0.0.1:8765/api/login_interface", ConfigProvider.getConfigUrl("login_interface"));
		assertEquals("127.0.0.1", ConfigProvider.getConfigUrl("maindomain"));
		// Captures the literal key of every getConfigUrl("...") call in the main sources; keys
		// passed as variables are not found.
		Pattern key = Pattern.compile("getConfigUrl\\(\"([^\"]+)\"\\)");
		Map<String, ?> stored = config().getAll();
		// The path is relative to the working directory, so the test has to run from the module
		// folder.
		for (File file : Files.walk(new File("src/main/java").toPath()).map(p -> p.toFile()).filter(File::isFile).toArray(File[]::new)) {
			Matcher m = key.matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			while (m.find()) {
				assertTrue(m.group(1) + " read in " + file.getName(), stored.containsKey(m.group(1)));
			}
		}
	}

	@Test
	public void backendDownReportsFailureAndStoresNothing() {
		backend.stop();
		// Cleared so tearDown does not stop the server a second time.
		backend = null;
		load();
		assertEquals(1, heard[0]);
		assertFalse(AppConstants.isReadConfig);
		assertTrue(config().getAll().isEmpty());
	}
}
