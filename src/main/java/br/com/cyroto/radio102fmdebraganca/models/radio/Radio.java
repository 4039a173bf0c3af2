package br.com.cyroto.radio102fmdebraganca.models.radio;

public class Radio {
    private String nome;
    private String urlStreaming;

    public String getNome() {
        return nome;
    }

    public String getUrlStreaming() {
        return urlStreaming;
    }

    /** The name, as the radio list shows it. */
    @Override
    public String toString() {
        return nome;
    }
}
