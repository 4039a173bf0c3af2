/*
 * Runs the app under Robolectric against a local HTTP server that answers each request with the
 * file matching its path. The tests cover listing and playing a radio, the load-failure toast, the
 * player service's broadcasts, notification and teardown, streaming errors, the view model's
 * reading of stored radios and the API Gateway client's settings. All tests share the
 * PlayerStreaming singleton, which the constructor gives the app context and tearDown releases. A
 * new server binds port 8102 for each test, so it must be stopped before the next one starts.
 */
package br.com.cyroto.radio102fmdebraganca;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import br.com.cyroto.radio102fmdebraganca.activities.MainActivity;
import br.com.cyroto.radio102fmdebraganca.helpers.Sessao;
import br.com.cyroto.radio102fmdebraganca.models.radio.Radio;
import br.com.cyroto.radio102fmdebraganca.player.PlayerService;
import br.com.cyroto.radio102fmdebraganca.player.PlayerStreaming;
import br.com.cyroto.radio102fmdebraganca.service.ApiGateway;
import br.com.cyroto.radio102fmdebraganca.service.CognitoClientManager;
import br.com.cyroto.radio102fmdebraganca.viewmodels.RadiosViewModel;

import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** `mvn -B test -Dtest='RadioAppTest#start*'` starts the app against stubs/radio-api, served on 127.0.0.1:8102. */
@RunWith(RobolectricTestRunner.class)
public class RadioAppTest {
    private static final String API = "http://127.0.0.1:8102/prod/";
    /**
     * Nothing listens on this port, so any request to it fails to connect.
     */
    private static final String UNREACHABLE = "http://127.0.0.1:8109/";
    /**
     * Prefix of every streaming error toast; the cause text follows it.
     */
    private static final String ERROR = "Não foi possível reproduzir esse streaming. Log do erro: ";
    private final Application app = RuntimeEnvironment.getApplication();
    private final HttpServer server;

    public RadioAppTest() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8102), 0);
        server.createContext("/", exchange -> {
            // The base URL ends in /prod/, so getRadios requests /prod/radios and is answered with
            // stubs/radio-api/prod/radios.
            byte[] body = Files.readAllBytes(Paths.get("stubs/radio-api", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Set before any test prepares a stream, since the player needs a context for its toasts
        // and playback.
        PlayerStreaming.INSTANCE.setContext(app);
    }

    @After
    public void tearDown() {
        PlayerStreaming.INSTANCE.release();
        // Frees port 8102 at once so the next test's constructor can bind it again.
        server.stop(0);
    }

    /** Moves Robolectric's clock until the condition holds, for ten seconds at most. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // The main looper is advanced and real time also passes, so both posted tasks and
            // background network or player threads make progress.
            shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checked once more, so a condition that turned true on the last step still counts.
        return condition.getAsBoolean();
    }

    private MainActivity start(String api) {
        // onCreate loads the radios at once, so the base URL property must be set before the
        // activity is created.
        System.setProperty("radio.api.url", api);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Robolectric only records the startService from onCreate, so the test takes that intent
        // and creates the service itself.
        Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService()).create();
        return activity;
    }

    private Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(PlayerService.NOTIFICATION_PLAYER_ID);
    }

    /**
     * The player is a private static field, hence reflection and get(null).
     */
    private static Player player() throws ReflectiveOperationException {
        Field player = PlayerStreaming.class.getDeclaredField("player");
        player.setAccessible(true);
        return (Player) player.get(null);
    }

    @Test
    public void startListsTheRadiosAndPlaysTheOneTapped() throws Exception {
        MainActivity activity = start(API);
        ListView radios = activity.findViewById(R.id.radios);
        Button playPause = activity.findViewById(R.id.play_pause);
        // The served list holds two radios; the wait covers the network call and the view model's
        // update.
        assertTrue(waitFor(() -> radios.getCount() == 2));
        assertEquals("Rádio Um", radios.getItemAtPosition(0).toString());
        assertEquals("Rádio Dois", radios.getItemAtPosition(1).toString());

        // Position 1 is the second radio, whose stream the served list places at API + radio2.wav.
        radios.performItemClick(null, 1, 1);
        assertEquals(API + "radio2.wav", Sessao.sessao(app).get("URL_STREAMING"));
        // Both must hold: the player is playing and the play listener has switched the button
        // label to pause.
        assertTrue(waitFor(() -> PlayerStreaming.INSTANCE.isPlaying() && app.getString(R.string.pause).contentEquals(playPause.getText())));
        assertNotNull(notification());
    }

    @Test
    public void startSaysSoWhenTheRadiosFailToLoad() throws Exception {
        // With an unreachable base URL the call fails, the toast appears and the list stays empty.
        ListView radios = start(UNREACHABLE).findViewById(R.id.radios);
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(app.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, radios.getCount());
    }

    @Test
    public void serviceNotifiesWhilePlayingAndReleasesOnDestroy() throws Exception {
        List<Boolean> statuses = new ArrayList<>();
        // Records every play-state change; only the first one, true, is checked.
        PlayerStreaming.INSTANCE.playListener(statuses::add);
        Sessao.sessao(app).set("URL_STREAMING", API + "radio1.wav");
        PlayerStreaming.INSTANCE.prepareStreaming();
        PlayerService service = Robolectric.setupService(PlayerService.class);

        app.sendBroadcast(new Intent("getting_data").putExtra(PlayerService.PLAYER_PLAY_PAUSE, true));
        assertTrue(waitFor(PlayerStreaming.INSTANCE::isPlaying));
        assertEquals(List.of(true), statuses.subList(0, 1));
        assertEquals("Player", notification().getChannelId());
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());

        // The same action without the extra is expected to stop playback and remove the
        // notification.
        app.sendBroadcast(new Intent("getting_data"));
        shadowOf(app.getMainLooper()).idle();
        assertFalse(PlayerStreaming.INSTANCE.isPlaying());
        assertNull(notification());

        // Destroying the service is expected to leave the player idle and unregister its broadcast
        // receivers.
        service.onDestroy();
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void streamingSaysSoWhenTheUrlIsEmptyOrUnplayable() throws Exception {
        // Nothing is stored under URL_STREAMING yet, so preparing must fail with the invalid-URL
        // message and leave the same player object in place.
        Player before = player();
        PlayerStreaming.INSTANCE.prepareStreaming();
        assertEquals(ERROR + "URL inválida", ShadowToast.getTextOfLatestToast());
        assertSame(before, player());

        Sessao.sessao(app).set("URL_STREAMING", UNREACHABLE + "radio.wav");
        PlayerStreaming.INSTANCE.prepareStreaming();
        // The unreachable URL fails asynchronously, so the test waits until the toast text moves
        // off the earlier invalid-URL message.
        assertTrue(waitFor(() -> !ShadowToast.getTextOfLatestToast().endsWith("URL inválida")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(ERROR));
    }

    @Test
    public void viewModelListsTheStoredRadiosAndNoneWhenNothingIsStored() {
        RadiosViewModel viewModel = new RadiosViewModel();
        viewModel.init(app);
        // With nothing stored, the view model is expected to give an empty list rather than null.
        assertTrue(viewModel.getRadioLiveData().getValue().isEmpty());

        // The second entry has no urlStreaming, so only its name is checked.
        Sessao.sessao(app).set("RADIOS", "[{\"nome\":\"A\",\"urlStreaming\":\"http://a\"},{\"nome\":\"B\"}]");
        viewModel.init(app);
        List<Radio> radios = viewModel.getRadioLiveData().getValue();
        assertEquals(2, radios.size());
        assertEquals("http://a", radios.get(0).getUrlStreaming());
        assertEquals("B", radios.get(1).getNome());
    }

    @Test
    public void apiGatewayBuildsTheClientWithTheCognitoCredentialsAndTheApiKey() {
        // getClient returns the proxy that ApiClientFactory.build creates, whose invocation
        // handler keeps the credentials provider and API key it was given.
        ApiClientFactory.Client built = (ApiClientFactory.Client) Proxy.getInvocationHandler(new ApiGateway(app).getClient());
        assertNotNull(built.credentialsProvider);
        // It must be the very provider CognitoClientManager shares, not an equal copy.
        assertSame(CognitoClientManager.getCredentials(), built.credentialsProvider);
        assertEquals(app.getString(R.string.api_key), built.apiKey);
    }
}
