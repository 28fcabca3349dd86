/*
 * Runs the app's jobs end to end under Robolectric: pushes go into MyFirebaseMessagingService, and
 * Navigation, its order rows and InputRating are then checked. One PhpServer, started per class on
 * port 18089, records each POST it gets, and the recorded list is cleared before every test so
 * each assertion sees only that test's requests. Server answers come back on the main looper, so
 * tests poll with idleUntil. openNavigationWithDelivery and receive build the shared starting
 * state of a Navigation screen holding one delivered order.
 */
package com.peldevik.dumptrek2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubs.PhpServer;

/**
 * The app's jobs, run through its own classes, with the PHP server's stand-in at dumptrek.server (set in pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PhpServer.start(18089);
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Before
    public void clearServer() {
        // received is static and outlives each test, so without clearing, the exact toString
        // comparisons would see earlier requests.
        PhpServer.received.clear();
    }

    @Test
    public void deliveryPushNotifiesAndListsTheOrderInOpenNavigation() {
        RecyclerView orders = openNavigationWithDelivery();

        Notification notification = notification();
        assertEquals("DumpTrek", shadowOf(notification).getContentTitle());
        assertEquals("Vendor akan mengirim material", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Navigation.class.getName(), tap.getComponent().getClassName());
        // The expected text is traced from the values fed in openNavigationWithDelivery: driver
        // Budi, phone 0812, then from 1, 2 and to 3, 4.
        assertEquals("Budi 0812 1 2 3 4", tap.getStringExtra("driver") + " " + tap.getStringExtra("phone") + " "
                + tap.getStringExtra("latFrom") + " " + tap.getStringExtra("longFrom") + " "
                + tap.getStringExtra("latTo") + " " + tap.getStringExtra("longTo"));

        assertEquals(1, orders.getAdapter().getItemCount());
        // A child view exists only because the looper was idled after the push, which lets the
        // RecyclerView lay out the row.
        assertEquals("Budi", ((TextView) orders.getChildAt(0).findViewById(R.id.tvCName)).getText().toString());
    }

    @Test
    public void ratingPushNotifiesWithATapThatOpensInputRating() {
        // This push carries rID and an empty phone, and it must give a tap aimed at InputRating
        // that carries driver and rID along.
        receive("phone", "", "rID", "7", "driver", "Budi");

        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(InputRating.class.getName(), tap.getComponent().getClassName());
        assertEquals("Budi", tap.getStringExtra("driver"));
        assertEquals("7", tap.getStringExtra("rID"));
    }

    @Test
    public void removingAnOrderPostsItAndTakesTheRowOut() {
        RecyclerView orders = openNavigationWithDelivery();

        View row = orders.getChildAt(0);
        row.findViewById(R.id.imageButton).performClick();
        // The assertions below demand exactly one POST, so neither this repeated tap nor the row
        // click may post again.
        row.findViewById(R.id.imageButton).performClick(); // a second tap while the row fades out
        row.performClick();

        // The POST travels through Volley off the main thread, so the test waits until the server
        // has recorded it.
        idleUntil(() -> !PhpServer.received.isEmpty());
        // PhpServer keeps the form in a TreeMap, so keys appear sorted. The empty rID, material
        // and waktu come from the "" fields of the Order, and 3 and 4 are latTo and longTo.
        assertEquals("[/inputUserNo_R1.php {driver=Budi, latitude=3, longitude=4, material=, rID=, waktu=}]",
                PhpServer.received.toString());
        assertEquals(0, orders.getAdapter().getItemCount());
    }

    @Test
    public void tappingAnOrderOpensNavigationShowingIt() {
        RecyclerView orders = openNavigationWithDelivery();

        orders.getChildAt(0).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Navigation.class.getName(), started.getComponent().getClassName());
        // Building a Navigation from the recorded intent makes its extras show in tvInfo.
        Navigation shown = Robolectric.buildActivity(Navigation.class, started).setup().get();
        String text = ((TextView) shown.findViewById(R.id.tvInfo)).getText().toString();
        // The text is the failure message, so a mismatch shows what was displayed.
        assertTrue(text, text.contains("history: history") && text.contains("driver: Budi")
                && text.contains("latitude: 3") && text.contains("longitude: 4"));
    }

    @Test
    public void ratingPostsToTheServerThenOpensNavigation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputRating.class)
                .putExtra("driver", "Budi").putExtra("rID", "7");
        InputRating rating = Robolectric.buildActivity(InputRating.class, intent).setup().get();
        assertEquals("Budi", ((TextView) rating.findViewById(R.id.tvRatingDriverName)).getText().toString());

        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rating.findViewById(R.id.etComment)).setText("Tepat waktu");
        rating.findViewById(R.id.btnRating).performClick();

        // The next screen opens only after the server answers, so this waits for that start.
        idleUntil(() -> shadowOf(rating).peekNextStartedActivity() != null);
        // The RatingBar's float 4 is posted as "4.0".
        assertEquals("[/inputRating.php {comment=Tepat waktu, driver=Budi, rID=7, rating=4.0}]",
                PhpServer.received.toString());
        assertEquals(Navigation.class.getName(), shadowOf(rating).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rating.isFinishing());
    }

    @Test
    public void ratingLabelsWholeAndHalfStars() {
        InputRating rating = Robolectric.setupActivity(InputRating.class);
        RatingBar stars = rating.findViewById(R.id.ratingBar);
        TextView label = rating.findViewById(R.id.ratingNumber);

        String[] labels = {"Bad", "Poor", "Standard", "Good", "Excelent"};
        // half runs 1..10, giving ratings 0.5..5.0. (half - 1) / 2 maps each half star up to the
        // next label: half = 3 gives 1.5 and index 1, "Poor", and 4.5 and 5.0 both give
        // "Excelent".
        for (int half = 1; half <= 10; half++) {
            stars.setRating(half / 2f);
            assertEquals(half / 2f + " stars", labels[(half - 1) / 2], label.getText().toString());
        }
    }

    @Test
    public void ratingWithoutExtrasPostsNothingAndStaysOpen() {
        // Without extras, the screen has no driver or rID.
        InputRating rating = Robolectric.setupActivity(InputRating.class);

        rating.findViewById(R.id.btnRating).performClick();

        // getLatestDialog is null if no dialog was ever shown, so this also requires the click to
        // show one, which must then close.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PhpServer.received.isEmpty());
        assertNull(shadowOf(rating).getNextStartedActivity());
        assertFalse(rating.isFinishing());
    }

    /** Opens Navigation, then has the service receive a delivery push; returns the order list. */
    private static RecyclerView openNavigationWithDelivery() {
        Navigation navigation = Robolectric.setupActivity(Navigation.class);
        // Settles onCreate's work before the push arrives.
        shadowOf(Looper.getMainLooper()).idle();
        receive("phone", "0812", "driver", "Budi", "latFrom", "1", "longFrom", "2", "latTo", "3", "longTo", "4");
        // LocalBroadcastManager delivers through the main looper, so this idle is what runs
        // Navigation's receiver and lays out the new row.
        shadowOf(Looper.getMainLooper()).idle();
        return navigation.findViewById(R.id.rvOrders);
    }

    /** Does the host's part: hands the service a data message of the given keys and values. */
    private static void receive(String... data) {
        Bundle bundle = new Bundle();
        // Arguments alternate key, value: receive("rID", "7") gives {rID=7}. An odd count throws
        // on data[i + 1].
        for (int i = 0; i < data.length; i += 2)
            bundle.putString(data[i], data[i + 1]);
        // Each call sets up a fresh service instance.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the first notification posted; it throws if none was posted.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Runs the main looper, where Volley answers, until done or 5 s have passed. */
    private static void idleUntil(BooleanSupplier done) {
        // 100 rounds of 50 ms make the 5 s limit. On timeout it returns quietly, and the caller's
        // assertions report the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs whatever callbacks Volley has posted to the main looper since the last round.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
