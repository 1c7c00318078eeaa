package cn.valbetor.tiny.script;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.valbetor.tiny.CameraActivity;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyActionSheet;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.Waits;
import cn.valbetor.tiny.message.Message;
import cn.valbetor.tiny.message.MessageManager;
import cn.valbetor.tiny.message.MessageReceiver;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;

import welvevio.SuiShouJie.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PageScriptTest {

	private Thread.UncaughtExceptionHandler jvmHandler;
	private Activity activity;
	private Tiny tiny;
	private TmlDocument doc;

	@Before
	public void setUp() {
		// TinyContext installs CrashHandler, which exits the JVM on an uncaught exception.
		jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TinyConfig.embedListId = R.raw.embeds;
		tiny = new Tiny(activity, new FrameLayout(activity), new TinyConfig());
	}

	@After
	public void tearDown() {
		if (doc != null) {
			doc.destory();
		}
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	/** A page with an "out" label that the script writes its answers to. */
	private void page(String script) throws Exception {
		doc = new TmlDocument(tiny.getTinyContext(), new URI("file:/t.tml"));
		doc.parse("<page><label id=\"out\" value=\"\"/><label id=\"b\" value=\"Go\" onclick=\"" + script
				+ "\"/></page>");
		doc.start();
	}

	private String out() {
		return doc.getElementById("out").getAttribute("value");
	}

	private void run(String code) {
		doc.getScript().execute(code, "test");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void notificationsGoBothWaysUntilThePageIsGone() throws Exception {
		List<String> posted = new CopyOnWriteArrayList<String>();
		MessageReceiver app = message -> posted.add(message.messageName + "=" + message.message);
		MessageManager.getInstance().start();
		MessageManager.getInstance().addReceiver(app);
		try {
			page("postNotification('loginStateNotice', '1'); postNotification('empty')");
			run("addNotification('getMyPurse', function(c) { getElementById('out').setAttribute('value', 'purse ' + c); })");
			TmlElement button = doc.getElementById("b");
			button.onClick();
			Waits.until(() -> posted.contains("empty="));
			assertEquals("loginStateNotice=1", posted.get(0));

			Message purse = new Message();
			purse.messageName = "getMyPurse";
			purse.message = "12.5";
			MessageManager.getInstance().sendMessage(purse);
			Waits.until(() -> "purse 12.5".equals(out()));

			doc.destory();
			purse.message = "0";
			MessageManager.getInstance().sendMessage(purse);
			Waits.until(() -> posted.contains("getMyPurse=0"));
			assertEquals("purse 12.5", out());
		} finally {
			MessageManager.getInstance().removeReceiver(app);
		}
	}

	@Test
	public void handlersStorageAndDialogs() throws Exception {
		page("this.setAttribute('value', event + args.length); saveValue('k', 'v');"
				+ " getElementById('out').setAttribute('value', loadValue('k') + loadValue('none'))");
		doc.getElementById("b").onClick();
		assertEquals("click0", doc.getElementById("b").getAttribute("value"));
		assertEquals("vnull", out());
		assertEquals("v", tiny.getLocalStorage().getString("k"));

		run("var answers = []; function answer(ok) { answers.push(ok); out.setAttribute('value', answers.join()); }"
				+ " var out = document.getElementById('out');"
				+ " confirm('Sure?', answer); info('saved')");
		click(DialogInterface.BUTTON_POSITIVE);
		run("confirm({title: 'T', msg: 'M', buttons: ['Yes', 'No']}, answer)");
		assertEquals("No", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
				.getText().toString());
		click(DialogInterface.BUTTON_NEGATIVE);
		run("alert({title: 'T', msg: 'M', button: 'OK'}, function() { answer('alerted'); })");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("true,false,alerted", out());
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
	}

	private void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void actionSheetAndTakePhotoAnswerThePage() throws Exception {
		page("");
		run("var out = getElementById('out');"
				+ " actionSheet('Pick', ['a', 'b'], function(i) { out.setAttribute('value', 'picked ' + i); })");
		TinyActionSheet sheet = (TinyActionSheet) ShadowDialog.getLatestDialog();
		ViewGroup list = (ViewGroup) sheet.findViewById(android.R.id.content);
		buttons(list).get(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("picked 1", out());

		run("takePhoto({width: 800, height: 600, fileName: 'p.jpg', filePath: '/tmp/x'},"
				+ " function(path) { out.setAttribute('value', path); })");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(800, started.intent.getIntExtra("WIDTH", 0));
		assertEquals("p.jpg", started.intent.getStringExtra("fileName"));
		tiny.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
		tiny.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("path", "/tmp/x/p.jpg"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("/tmp/x/p.jpg", out());
	}

	private static List<Button> buttons(ViewGroup group) {
		List<Button> found = new ArrayList<Button>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button) {
				found.add((Button) child);
			} else if (child instanceof ViewGroup) {
				found.addAll(buttons((ViewGroup) child));
			}
		}
		return found;
	}
}
