/*
 * An empty view model for the home screen, holding no state.
 */
package com.meltaro.ui.home;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
}
