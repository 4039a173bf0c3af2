/*
 * Retrofit API: getRadios issues a GET on the radios path, relative to the client's base URL.
 */
package br.com.cyroto.radio102fmdebraganca.service.Retrofit;

import br.com.cyroto.radio102fmdebraganca.models.radio.Radio;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RadioService {
    @GET("radios")
    Call<List<Radio>> getRadios();
}
