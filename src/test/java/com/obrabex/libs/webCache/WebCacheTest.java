/*
 * Tests WebCache against LoopbackHttp. A first get downloads into a file on disk, a second get for
 * the same URL is served from that file, and a failed download is reported and not cached. Result
 * records whichever of onDone or onFail fires. await idles the main looper until done is set,
 * since the callbacks are delivered through it.
 */
package com.obrabex.libs.webCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obrabex.libs.testutil.LoopbackHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WebCacheTest {

	static class Result implements WebCache.GetCallback {
		File file;
		int failCode;
		boolean done;

		@Override
		public void onProgress(String url, int progress, Object target) {
		}

		@Override
		public void onFail(String url, int code, Object target) {
			failCode = code;
			done = true;
		}

		@Override
		public void onDone(String url, File f, Object target) {
			file = f;
			done = true;
		}
	}

	private static void await(final Result r) throws Exception {
		LoopbackHttp.awaitMain(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return r.done;
			}
		});
	}

	@Test
	public void secondLoadIsServedFromDisk() throws Exception {
		try (LoopbackHttp server = new LoopbackHttp()) {
			server.responseBody = "picture-bytes";
			// Each test uses its own cache name, so the two tests never share cached files.
			WebCache cache = WebCache.getInstance(RuntimeEnvironment.getApplication(), "type_test_disk");
			String url = server.url("/img/1.png");

			Result first = new Result();
			cache.get(url, first);
			await(first);
			assertNotNull(first.file);
			assertEquals("picture-bytes", new String(Files.readAllBytes(first.file.toPath()), "UTF-8"));

			// Changing the server body shows whether the second get reaches the network. It still
			// reads picture-bytes from the same file, and the hit count stays at 1.
			server.responseBody = "changed";
			Result second = new Result();
			cache.get(url, second);
			await(second);
			assertEquals(first.file, second.file);
			assertEquals("picture-bytes", new String(Files.readAllBytes(second.file.toPath()), "UTF-8"));
			assertEquals(1, server.hits.get());
			assertTrue(cache.inCache(url));

			// clearWebCache takes a list of cache names. After it runs, the URL is no longer
			// reported as cached, even through the same instance.
			WebCache.clearWebCache(RuntimeEnvironment.getApplication(), Collections.singletonList("type_test_disk"));
			assertFalse(cache.inCache(url));
		}
	}

	@Test
	public void failedDownloadIsReportedAndNotCached() throws Exception {
		try (LoopbackHttp server = new LoopbackHttp()) {
			server.status = 404;
			WebCache cache = WebCache.getInstance(RuntimeEnvironment.getApplication(), "type_test_fail");
			String url = server.url("/missing.png");

			Result r = new Result();
			cache.get(url, r);
			await(r);

			assertEquals(404, r.failCode);
			assertFalse(cache.inCache(url));
		}
	}
}
