package app.ui.listeners;

import com.cybenex.content.new_models.RecognitionTemplate;

import java.util.List;

/** Receives the recognition types chosen in RecognitionTypeSheet. */
public interface RecognitionCallback {
    void onRecognitionTypesSelected(List<RecognitionTemplate> selected);
}
