/*
 * Tests the payment activity opened by the web bridge. openPayments checks that the bridge starts
 * Payment with an explicit intent, then builds the activity from that intent. The tests check
 * completion, cancelling with the back key, and that an intent made elsewhere closes the activity
 * at once.
 */
package com.garberel.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	static Payment openPayments(MainActivity activity) {
		MainActivity.webView.webBridge.openPayments("<p>pay</p>", "payDone");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Payment.class.getName(), intent.getComponent().getClassName());
		// Building from the captured intent gives Payment exactly the extras the bridge put in.
		return Robolectric.buildActivity(Payment.class, intent).setup().get();
	}

	@Test
	public void paymentCompletesInMainPage() {
		MainActivity activity = MainActivityTest.start();
		Payment payment = openPayments(activity);
		assertFalse(payment.isFinishing());
		assertEquals("<p>pay</p>", shadowOf(payment.webView).getLastLoadData().data);
		assertFalse(payment.webView.getSettings().getAllowUniversalAccessFromFileURLs());
		// Completion evaluates the given script in the main web view and finishes the payment
		// screen.
		payment.onCompletePayment("paid()");
		assertEquals("paid()", shadowOf(MainActivity.webView).getLastEvaluatedJavascript());
		assertTrue(payment.isFinishing());
	}

	@Test
	public void backCancelsWithCallback() {
		MainActivity activity = MainActivityTest.start();
		Payment payment = openPayments(activity);
		payment.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling calls the bridge's callback name with false, -1 and an empty object.
		assertEquals("payDone(false,-1,{});", shadowOf(MainActivity.webView).getLastEvaluatedJavascript());
		assertTrue(payment.isFinishing());
	}

	@Test
	public void paymentOpenedOtherwiseClosesAtOnce() {
		MainActivityTest.start();
		// This intent carries the content and callback extras but was not made by openPayments;
		// Payment must finish during create.
		Intent intent = new Intent().putExtra("content", "<p>pay</p>").putExtra("callback", "payDone");
		assertTrue(Robolectric.buildActivity(Payment.class, intent).create().get().isFinishing());
	}
}
