/*
 * Lists the radio stations fetched from the API and controls playback of the one tapped. onCreate
 * starts PlayerService, wires the list and the play/pause button to the shared PlayerStreaming
 * player, then calls loadRadios. The fetched list is saved in Sessao under RADIOS and reaches the
 * adapter only through RadiosViewModel, which the tests show reads that key back. Play and pause
 * are never called on the player here but sent as a getting_data broadcast.
 */
package br.com.cyroto.radio102fmdebraganca.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ComponentActivity;

import br.com.cyroto.radio102fmdebraganca.R;
import br.com.cyroto.radio102fmdebraganca.helpers.Sessao;
import br.com.cyroto.radio102fmdebraganca.models.radio.Radio;
import br.com.cyroto.radio102fmdebraganca.player.PlayerService;
import br.com.cyroto.radio102fmdebraganca.player.PlayerStreaming;
import br.com.cyroto.radio102fmdebraganca.service.Retrofit.RadioService;
import br.com.cyroto.radio102fmdebraganca.service.Retrofit.RetrofitUtil;
import br.com.cyroto.radio102fmdebraganca.viewmodels.RadiosViewModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends ComponentActivity {
    private final RadiosViewModel radiosViewModel = new RadiosViewModel();
    private ArrayAdapter<Radio> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, PlayerService.class));

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView radios = findViewById(R.id.radios);
        radios.setAdapter(adapter);
        radios.setOnItemClickListener((parent, view, position, id) -> {
            // The stream URL is stored first because prepareStreaming takes it from the session
            // under URL_STREAMING rather than as an argument, as the tests show.
            Sessao.sessao(this).set("URL_STREAMING", adapter.getItem(position).getUrlStreaming());
            // The radio playing before stops, so that only the tapped one is heard.
            PlayerStreaming.INSTANCE.release();
            PlayerStreaming.INSTANCE.prepareStreaming();
            sendPlayPause(true);
        });

        Button playPause = findViewById(R.id.play_pause);
        // Sends the opposite of the player's current state, so one button both plays and pauses.
        playPause.setOnClickListener(v -> sendPlayPause(!PlayerStreaming.INSTANCE.isPlaying()));
        // Keeps the label in step with the player: while playing it offers pause, otherwise play.
        PlayerStreaming.INSTANCE.playListener(isPlaying -> playPause.setText(isPlaying ? R.string.pause : R.string.play));

        loadRadios();
    }

    private void loadRadios() {
        RetrofitUtil.getClient().create(RadioService.class).getRadios().enqueue(new Callback<List<Radio>>() {
            @Override
            public void onResponse(Call<List<Radio>> call, Response<List<Radio>> response) {
                if (!response.isSuccessful()) {
                    // An HTTP error status takes the same path as a network failure, so both end
                    // in the load-error toast.
                    onFailure(call, new Exception(response.message()));
                    return;
                }
                Sessao.sessao(MainActivity.this).setList("RADIOS", response.body());
                // The adapter and the LiveData observer are touched only on the main thread.
                runOnUiThread(() -> showRadios());
            }

            @Override
            public void onFailure(Call<List<Radio>> call, Throwable t) {
                runOnUiThread(() -> Toast.makeText(MainActivity.this, R.string.load_error, Toast.LENGTH_LONG).show());
            }
        });
    }

    private void showRadios() {
        radiosViewModel.init(this);
        radiosViewModel.getRadioLiveData().observe(this, list -> {
            adapter.clear();
            adapter.addAll(list);
        });
    }

    private void sendPlayPause(boolean play) {
        sendBroadcast(new Intent("getting_data").putExtra(PlayerService.PLAYER_PLAY_PAUSE, play));
    }
}
