/*
 * Supplies ViewModelProvider with view models built from the Application and Bundle given at
 * construction, passing the same pair to every instance it creates.
 */
package app.content.vm;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ViewModelFactory implements ViewModelProvider.Factory {

    /**
     * These are read on each create call, so reassigning them changes later view models.
     */
    public Application application;
    public Bundle bundle;

    public ViewModelFactory(Application application, Bundle bundle) {

        this.application=application;
        this.bundle=bundle;
    }

    // Always builds a BundleViewModel, whatever class is requested.
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass){
        return (T) new BundleViewModel(application,bundle);
    }
}
