package com.dalvadex.welife;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalvadex.welife.activity.MainActivity;
import com.dalvadex.welife.activity.Splash;

import org.junit.Test;

import java.time.Duration;

public class StartTest extends WelifeTest {

	@Test
	public void launchOpensTheMainScreen() throws Exception {
		Splash splash = start(Splash.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = next(splash);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = start(MainActivity.class, intent);
		waitFor(() -> false);
	}
}
