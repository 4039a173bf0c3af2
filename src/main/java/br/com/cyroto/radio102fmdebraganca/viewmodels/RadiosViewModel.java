/*
 * Exposes the radio list stored in the session as LiveData. init asks a process-wide repository to
 * reload the list under the "RADIOS" key and wrap it, and the view model keeps that LiveData for
 * observers.
 */
package br.com.cyroto.radio102fmdebraganca.viewmodels;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.cyroto.radio102fmdebraganca.helpers.Sessao;
import br.com.cyroto.radio102fmdebraganca.models.radio.Radio;

import java.util.ArrayList;
import java.util.List;

public class RadiosViewModel extends ViewModel {
    private MutableLiveData<ArrayList<Radio>> radioLiveData;
    private RadiosRepository radiosRepository;

    public void init(Context context){
        radiosRepository = RadiosRepository.getInstance();
        radioLiveData = radiosRepository.getRadios(context);
    }

    /**
     * Returns null until init has been called.
     */
    public MutableLiveData<ArrayList<Radio>> getRadioLiveData() {
        return radioLiveData;
    }

    public static class RadiosRepository {
        private static RadiosRepository instance;
        private ArrayList<Radio> dataset = new ArrayList<>();

        public static RadiosRepository getInstance() {
            if (instance == null) {
                instance = new RadiosRepository();
            }
            return instance;
        }

        /**
         * Each call reloads the list and returns a new LiveData, but all of them hold the same
         * dataset object. A later call therefore clears and refills the list seen by earlier
         * holders without notifying their observers.
         */
        public MutableLiveData<ArrayList<Radio>> getRadios(Context context) {
            setRadios(context);
            MutableLiveData<ArrayList<Radio>> data = new MutableLiveData<>();
            data.setValue(dataset);
            return data;
        }

        private void setRadios(Context context) {
            dataset.clear();
            List<Radio> listRadio = Sessao.sessao(context).getList("RADIOS", Radio[].class);
            // A null result leaves the dataset empty rather than null, so observers always receive
            // a list.
            if (listRadio != null) {
                dataset.addAll(listRadio);
            } else {
                dataset.clear();
            }

        }
    }
}
