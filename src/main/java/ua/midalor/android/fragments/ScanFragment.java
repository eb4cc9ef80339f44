/*
 * Scans product barcodes with the camera, follows the device location, and shows the nearest shop
 * and the scanned product's price, all driven by a ProductViewModel. onCreateView builds the view
 * model through the nested factory, binds the views, checks Play Services and then, through
 * afterCheckPlayServices, either requests permissions or creates the camera source and starts
 * location updates. initDataView registers LiveData observers that switch the permission, GPS,
 * shop and product panels and the bottom sheet. Location fixes flow into updateLocation and
 * detected barcodes into searchBarcode. onResume restarts the camera and location while onPause
 * stops them, and permission and settings results return through onRequestPermissionsResult (2343)
 * and onActivityResult (8893, 8894).
 */
package ua.midalor.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.services.PlayServicesUtils;
import app.model.Article;
import app.model.Bookmark;
import app.state.TextOrResource;
import app.repository.ProductRepository;
import app.repository.ProductViewModel;
import app.repository.SettingsRepository;
import app.repository.ShopRepository;
import app.shop.barcode.BarcodeGraphic;
import app.shop.barcode.BarcodeProcessor;
import app.shop.barcode.BarcodeTrackerFactory;
import view.alpha.state.AlphaLevels.LevelListener;

import java.io.IOException;
import java.text.SimpleDateFormat;

import ua.midalor.android.R;
import ua.midalor.android.activities.MenuActivity;
import ua.midalor.android.app.AnalyticsProvider;
import ua.midalor.android.app.analytics.AnalyticsLogger;
import ua.midalor.android.service.scan.barcode.camera.BarcodeCameraSource;
import ua.midalor.android.service.scan.barcode.camera.CameraSourcePreview;
import ua.midalor.android.service.scan.barcode.camera.GraphicOverlay;

public class ScanFragment extends Fragment {

	/**
	 * Used only by the product observer to format getPriceDate as day, month and four-digit year
	 * separated by dots.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * Null until createCameraSource succeeds, and reset to null when starting the preview throws
	 * IOException; onResume rebuilds it whenever it is null.
	 */
	private BarcodeCameraSource cameraSource;
	private BottomSheetBehavior bottomSheetBehavior;
	private FusedLocationProviderClient fusedLocationClient;
	private LocationRequest locationRequest;
	/**
	 * Non-null while the generic error dialog is showing; showError returns early while it is set,
	 * so only one such dialog exists at a time.
	 */
	private AlertDialog errorDialog;
	/**
	 * Non-null while the network error dialog is showing; besides blocking a second dialog, it
	 * stops the loading observer from showing the product progress bar, updating the barcode text
	 * or collapsing the sheet.
	 */
	private AlertDialog networkErrorDialog;
	/**
	 * Set when the user cancels the location-settings dialog (request 8893); while true the
	 * settings failure listener does not launch that dialog again, until the GPS button clears it.
	 */
	private boolean wasUserReject = false;
	/**
	 * True while the wrong-price popup is open; barcode detections are ignored during that time so
	 * a new search cannot replace the product being reported.
	 */
	private boolean complainDialog = false;
	private AnalyticsLogger analyticsLogger;

	private ProductViewModel viewModel;
	private TextView barcode, price, priceCop, productError, productName, grn;
	private ImageView light, gpsAndCameraImage;
	private Button permissionBtn, gpsBtn;
	private CameraSourcePreview preview;
	private ConstraintLayout permissionPanel, gpsPanel;
	private LinearLayout currentShopPanel, shopSearchProgress, shopError;
	private TextView shopName, date, permissionMessage, extraMessage, scannerReady;
	private ProgressBar progressProduct;
	private ViewGroup prodPanel, prodInfoPanel;
	private GraphicOverlay<BarcodeGraphic> graphicOverlay;
	private View boundingBox, complain;


	/**
	 * Registered in startLocationUpdates and removed in stopLocationUpdates; its callbacks run on
	 * the main looper, so the view model is touched from the main thread.
	 */
	private LocationCallback locationCallback = new LocationCallback() {

		// Если местоположение недоступно, проверяем настройки геолокации
		@Override
		public void onLocationAvailability(LocationAvailability locationAvailability) {
			super.onLocationAvailability(locationAvailability);
			// An unavailable location leads to the settings check, which may ask the user to turn
			// location on; an available one reloads the shop list.
			if (!locationAvailability.isLocationAvailable()) {
				checkResolvableApi();
			} else {

				viewModel.loadShops(false);
			}
		}

		@Override
		public void onLocationResult(LocationResult locationResult) {

			if (locationResult == null) {
				return;
			}
			// Every fix in the batch is passed on in order, so the view model sees each one rather
			// than only the last.
			for (Location location : locationResult.getLocations()) {
				viewModel.updateLocation(location);
			}
		}
	};

	/**
	 * Runs from onCreateView only after the Play Services check passes; without both permissions
	 * it asks for them instead of starting the camera or location.
	 */
	private void afterCheckPlayServices() {
		if (checkPermissions()) {
			createCameraSource();
			startLocationUpdates();
		} else {
			getNecessaryPermissions();
		}
	}

	/**
	 * Besides returning the result, pushes it into setScanEnabled, whose observer shows or hides
	 * the torch button and the camera preview.
	 */
	private boolean checkCameraPermission() {
		boolean camera = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED;
		viewModel.setScanEnabled(camera);
		return camera;
	}

	/**
	 * Checks coarse (approximate) location, so a grant of either precision level passes.
	 */
	private boolean checkLocationPermission() {
		return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The && short-circuits, so location is not checked when the camera is denied. The result goes
	 * into setLoadingShops, whose observer hides the permission panel when true; for example
	 * camera granted and location denied gives false and the panel stays visible.
	 */
	private boolean checkPermissions() {
		boolean result = checkCameraPermission() && checkLocationPermission();
		viewModel.setLoadingShops(result);
		return result;
	}

	/**
	 * Asks the settings client whether the device settings meet locationRequest, which
	 * startLocationUpdates creates. Success starts updates and loads shops. A resolvable failure,
	 * unless the user already refused, marks locating and opens the system dialog whose answer
	 * arrives in onActivityResult as 8893; any other failure changes nothing.
	 */
	private void checkResolvableApi() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(locationRequest);

		SettingsClient client;
		// A null client or any exception while getting it ends the check silently, with no UI
		// change.
		try {
			client = LocationServices.getSettingsClient(getActivity());
			if (client == null) {
				return;
			}
		} catch (Exception e) {
			return;
		}

		Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
		task.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {

			@Override
			public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
				startLocationUpdates();
				viewModel.loadShops(false);
			}
		});

		task.addOnFailureListener(getActivity(), new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof ResolvableApiException) {
					try {
						if (!wasUserReject) {
							// Marked as locating before the dialog opens, so the locating observer
							// hides the GPS panel while the user decides.
							viewModel.setLocating(true, false);
							((ResolvableApiException) e).startResolutionForResult(
									getActivity(), 8893 /* REQUEST_CODE_RESOLUTION */);
						}
					} catch (IntentSender.SendIntentException sendEx) {
					}
				}
			}
		});
	}

	/**
	 * Builds the barcode detector and the camera source on the application context. Each tracked
	 * barcode reports through the listener, which sends the normalized code to searchBarcode. If
	 * the detector is not operational, an error dialog is shown and cameraSource is left
	 * unchanged, so it stays null on a first call.
	 */
	private void createCameraSource() {
		Context context = FacebookSdk.getApplicationContext();
		BarcodeDetector barcodeDetector =
				new BarcodeDetector.Builder(context)
						.setBarcodeFormats(1775).build();
		BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(boundingBox, graphicOverlay,
				new BarcodeProcessor.BarcodeListener() {
					@Override
					public void onBarcodeDetected(Barcode barcode) {
						if (!complainDialog) {
							viewModel.searchBarcode(getStringBarCode(barcode));
						}
					}
				});
		// MultiProcessor gives each detected barcode its own tracker from the factory, which draws
		// on graphicOverlay within boundingBox.
		barcodeDetector.setProcessor(new MultiProcessor.Builder<Barcode>(barcodeFactory).build());

		if (!barcodeDetector.isOperational()) {
			IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
			// registerReceiver with a null receiver only returns the current sticky broadcast, so
			// a non-null result means storage is low at this moment and the memory-specific
			// message is chosen.
			showError(getActivity() != null && getActivity().registerReceiver(null, lowStorageFilter) != null ?
					R.string.barcode_detector_error_memory : R.string.barcode_detector_error);
			return;
		}

		// Back camera at 15 fps with continuous video focus; the flash mode starts as null, which
		// setLight treats as off.
		BarcodeCameraSource.Builder builder = new BarcodeCameraSource
				.Builder(FacebookSdk.getApplicationContext(), barcodeDetector);
		builder.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
		builder.setRequestedFps(15.0f);
		builder.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		builder.setFlashMode(null);
		cameraSource = builder.build();
	}

	/**
	 * Updates every 10 s, no faster than every 5 s, at high accuracy; the same object also feeds
	 * the settings check in checkResolvableApi.
	 */
	private void createLocationRequest() {
		locationRequest = LocationRequest.create();
		locationRequest.setInterval(10000L);
		locationRequest.setFastestInterval(5000L);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	/**
	 * Asks for fine location and camera together under code 2343, which onRequestPermissionsResult
	 * handles.
	 */
	private void getNecessaryPermissions() {
		requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}, 2343);
	}

	// Коды UPC дополняются нулями слева до 13 символов
	private static String getStringBarCode(Barcode barcode) {
		String stringBarCode = barcode.displayValue;
		// For UPC_A or UPC_E the display value is left-padded with '0' to 13 characters, and other
		// types pass through unchanged. A 12-character value gets one zero and an 8-character value
		// gets five. A value of 13 or more characters gets none.
		if (barcode.format == Barcode.UPC_A || barcode.format == Barcode.UPC_E) {
			StringBuilder padded = new StringBuilder();
			for (int i = stringBarCode.length(); i < 13; i++) {
				padded.append('0');
			}
			stringBarCode = padded.append(stringBarCode).toString();
		}
		return stringBarCode;
	}

	/**
	 * Hides the scan window and the ready hint; called when no nearest shop is known.
	 */
	private void hideScanner() {
		boundingBox.setVisibility(View.INVISIBLE);
		scannerReady.setVisibility(View.GONE);
	}

	/**
	 * Resets the bottom sheet to hidden and registers the observers, all tied to the view
	 * lifecycle so they detach with the view. It must run after onCreateView has bound every view
	 * field, since the observers use them directly.
	 */
	private void initDataView() {
		bottomSheetBehavior.setHideable(true);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		prodInfoPanel.setVisibility(View.GONE);
		graphicOverlay.setVisibility(View.VISIBLE);

		viewModel.getMessageRes().observe(this.getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(@Nullable Integer messageRes) {
				showNetworkError(messageRes);
			}
		});


		viewModel.getLoadingShops().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(@Nullable Boolean loadingShops) {
				// True means checkPermissions passed, so the permission panel is hidden; false
				// also hides the product sheet content.
				permissionPanel.setVisibility(loadingShops ? View.GONE : View.VISIBLE);
				if (!loadingShops) {
					prodInfoPanel.setVisibility(View.GONE);
				}
			}
		});

		viewModel.getLocating().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(@Nullable Boolean locating) {
				// Losing the locating state shows the GPS panel and hides the product sheet,
				// making it hideable again first so the hidden state can be set.
				if (locating) {
					gpsPanel.setVisibility(View.GONE);
				} else {
					gpsPanel.setVisibility(View.VISIBLE);
					bottomSheetBehavior.setHideable(true);
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
					prodInfoPanel.setVisibility(View.GONE);
				}
			}
		});

		viewModel.getLoadingNearest().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(@Nullable Boolean loadingNearest) {
				// The shop error shows only when loading has finished and there is still no
				// nearest shop; for example loading false with a null shop makes it visible.
				shopSearchProgress.setVisibility(loadingNearest ? View.VISIBLE : View.GONE);
				shopError.setVisibility(loadingNearest || viewModel.getNearestShop().getValue() != null
						? View.GONE : View.VISIBLE);
			}
		});

		viewModel.getScanEnabled().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(@Nullable Boolean scanEnabled) {
				light.setVisibility(scanEnabled ? View.VISIBLE : View.GONE);
				preview.setVisibility(scanEnabled ? View.VISIBLE : View.GONE);
			}
		});

		bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {

				// The ready hint shows only when the sheet is fully hidden and a nearest shop is
				// known.
				scannerReady.setVisibility(newState == BottomSheetBehavior.STATE_HIDDEN
						&& viewModel.getNearestShop().getValue() != null ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
			}
		});

		viewModel.getLoadingProduct().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(@Nullable Boolean loadingProduct) {
				// The progress bar is INVISIBLE rather than GONE when idle, so its space in the
				// layout is kept; the barcode overlay is hidden while a product loads.
				progressProduct.setVisibility(loadingProduct && networkErrorDialog == null
						? View.VISIBLE : View.INVISIBLE);

				graphicOverlay.setVisibility(loadingProduct != null && loadingProduct
						? View.GONE : View.VISIBLE);

				// While the network error dialog is showing, the barcode text and sheet state are
				// left alone so the sheet does not pop up behind the dialog.
				if (networkErrorDialog == null) {
					barcode.setText(viewModel.getSearchQuery().getValue());
					if (loadingProduct) {
						bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
					}
				}
			}
		});

		viewModel.getSearchQuery().observe(this.getViewLifecycleOwner(), new Observer<String>() {
			@Override
			public void onChanged(@Nullable String query) {
				// A non-null query opens the product panel and collapses the sheet only if it was
				// hidden, so an expanded sheet stays expanded; a null query hides the sheet.
				if (viewModel.getSearchQuery().getValue() != null) {
					scannerReady.setVisibility(View.GONE);
					prodInfoPanel.setVisibility(View.VISIBLE);
					barcode.setVisibility(View.VISIBLE);
					if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
						bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
					}
					barcode.setText(query);
				} else {
					bottomSheetBehavior.setHideable(true);
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
					prodInfoPanel.setVisibility(View.GONE);
				}
			}
		});

		viewModel.getNearestShop().observe(this.getViewLifecycleOwner(), new Observer<Bookmark>() {
			@Override
			public void onChanged(@Nullable Bookmark shop) {
				// A known shop enables the scanner and overlay. With none, scanning is hidden, and
				// the shop error appears only when loadingNearest holds an explicit false, not
				// while it is still null.
				if (shop != null) {
					shopError.setVisibility(View.GONE);
					currentShopPanel.setVisibility(View.VISIBLE);
					shopName.setText(shop.getAddress());
					showScanner();
					graphicOverlay.setVisibility(View.VISIBLE);
					extraMessage.setVisibility(View.VISIBLE);
				} else {
					currentShopPanel.setVisibility(View.GONE);
					hideScanner();
					graphicOverlay.setVisibility(View.INVISIBLE);
					extraMessage.setVisibility(View.INVISIBLE);
					if (viewModel.getLoadingNearest().getValue() != null
							&& !viewModel.getLoadingNearest().getValue()) {
						shopError.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		viewModel.getExtraMessage().observe(this.getViewLifecycleOwner(), new Observer<String>() {
			@Override
			public void onChanged(@Nullable String message) {
				extraMessage.setText(message);
				// The extra message shows only when it is non-empty and a nearest shop exists.
				if (message == null || "".equals(message) || viewModel.getNearestShop().getValue() == null) {
					extraMessage.setVisibility(View.GONE);
				} else {
					extraMessage.setVisibility(View.VISIBLE);
				}
			}
		});

		viewModel.getError().observe(this.getViewLifecycleOwner(), new Observer<TextOrResource>() {
			@Override
			public void onChanged(@Nullable TextOrResource error) {
				// An error expands the sheet and makes it non-hideable so it cannot be swiped
				// away; the query, locating and init paths make it hideable again before hiding
				// it.
				if (error != null) {
					productError.setVisibility(View.VISIBLE);
					productError.setText(error.getText(getContext()));
					if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
						bottomSheetBehavior.setHideable(false);
						bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					}
				} else {
					productError.setVisibility(View.GONE);
				}
			}
		});

		viewModel.getProduct().observe(this.getViewLifecycleOwner(), new Observer<Article>() {
			@Override
			public void onChanged(@Nullable Article product) {
				// A null product hides only the product panel, leaving the sheet state to the
				// query and error observers.
				if (product == null) {
					prodPanel.setVisibility(View.GONE);
				} else {
					prodPanel.setVisibility(View.VISIBLE);

					productName.setVisibility(View.VISIBLE);
					productName.setText(product.getName());
					price.setVisibility(View.VISIBLE);
					price.setText(product.getPriceGrn());
					priceCop.setVisibility(View.VISIBLE);
					priceCop.setText(product.getPriceCop());
					date.setVisibility(View.VISIBLE);
					date.setText(dateFormat.format(product.getPriceDate()));
					grn.setVisibility(View.VISIBLE);
					// The complain button is hidden once a wrong price has already been registered
					// for this product.
					complain.setVisibility(product.getWrongPriceRegistered() ? View.GONE : View.VISIBLE);
					barcode.setVisibility(View.VISIBLE);
					barcode.setText(viewModel.getSearchQuery().getValue());
					productError.setVisibility(View.GONE);

					if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
						bottomSheetBehavior.setHideable(false);
						bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					}
				}
			}
		});

		// Clears the earlier refusal so the settings check may show the system location dialog
		// again.
		gpsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wasUserReject = false;
				checkResolvableApi();
			}
		});
	}

	/**
	 * Toggles between torch and off; a null flash mode counts as off, so the first tap turns the
	 * torch on. Needs a non-null cameraSource.
	 */
	private void setLight() {
		if (cameraSource.getFlashMode() != null && cameraSource.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
			cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			light.setImageResource(R.drawable.ic_flash_off_24dp);
		} else {
			cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			light.setImageResource(R.drawable.ic_flash_on_24dp);
		}
	}

	/**
	 * Shows at most one generic error at a time. Both closing and cancelling clear errorDialog and
	 * leave this screen through MenuActivity.openScreen(0, 0); the cancel path swallows any
	 * exception it throws.
	 */
	private void showError(final Integer errorMessageRes) {
		if (errorDialog != null) {
			return;
		}

		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_network_error, null);

		((TextView) popupView.findViewById(R.id.error_message)).setText(errorMessageRes);
		Button btnClose = (Button) popupView.findViewById(R.id.error_btn_close);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
		dialogBuilder.setView(popupView);
		final AlertDialog alertDialog = dialogBuilder.create();

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				errorDialog = null;
				((MenuActivity) getActivity()).openScreen(0, 0);
			}
		});

		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					errorDialog = null;
					((MenuActivity) getActivity()).openScreen(0, 0);
				} catch (Exception ignored) {
				}
			}
		});

		errorDialog = alertDialog;
		alertDialog.show();
	}

	/**
	 * A null message dismisses any open network dialog. A new message while one is open is
	 * ignored, so the first message stays: message A then B shows only A, and a later null
	 * dismisses it.
	 */
	private void showNetworkError(final Integer errorMessageRes) {
		if (errorMessageRes == null) {
			if (networkErrorDialog != null) {
				networkErrorDialog.dismiss();
				networkErrorDialog = null;
			}
			return;
		}
		if (networkErrorDialog != null) {
			return;
		}

		LayoutInflater layoutInflater =
				(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_network_error, null);

		((TextView) popupView.findViewById(R.id.error_message)).setText(errorMessageRes);
		Button btnClose = (Button) popupView.findViewById(R.id.error_btn_close);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
		dialogBuilder.setView(popupView);
		final AlertDialog alertDialog = dialogBuilder.create();

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				networkErrorDialog = null;
				((MenuActivity) getActivity()).openScreen(0, 0);
			}
		});

		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					networkErrorDialog = null;
					((MenuActivity) getActivity()).openScreen(0, 0);
				} catch (Exception ignored) {
				}
			}
		});

		networkErrorDialog = alertDialog;
		alertDialog.show();
	}

	/**
	 * Shows the permission panel with text and image picked from the current grants. Camera
	 * granted only gives the GPS message; location granted only, or both granted, gives the camera
	 * message, since that check runs last; neither gives the combined message.
	 */
	private void showNoPermission() {
		permissionPanel.setVisibility(View.VISIBLE);
		int finePermissionCheck = ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_FINE_LOCATION);
		int cameraPermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
		// Denied with no rationale to show means a new request may produce no system dialog, so
		// the button opens the app settings screen instead. These flags are computed now, not when
		// the button is tapped.
		boolean openSettingsCamera = cameraPermissionCheck
				== PackageManager.PERMISSION_DENIED
				&& !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
		boolean cameraGranted = cameraPermissionCheck == PackageManager.PERMISSION_GRANTED;
		boolean openSettingsLocation = finePermissionCheck == PackageManager.PERMISSION_DENIED
				&& !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
		boolean locationGranted = finePermissionCheck == PackageManager.PERMISSION_GRANTED;
		int message = R.string.message_permission;
		int image = R.drawable.pin_gps_and_camera;
		if (cameraGranted) {
			message = R.string.message_gps;
			image = R.drawable.pin_gps;
		}
		if (locationGranted) {
			message = R.string.camera_permission;
			image = R.drawable.camera;
		}
		gpsAndCameraImage.setImageResource(image);
		permissionMessage.setText(message);

		permissionBtn.setOnClickListener(view -> {
			// Re-checks first; if both are now granted, checkPermissions has already updated the
			// view model and nothing else is done here.
			if (checkPermissions()) {
				return;
			}
			if (openSettingsCamera || openSettingsLocation) {
				openApplicationSettings();
			} else {
				getNecessaryPermissions();
			}
		});
	}

	/**
	 * Shows the scan window; the ready hint appears only while the product sheet content is not
	 * visible.
	 */
	private void showScanner() {
		boundingBox.setVisibility(View.VISIBLE);
		scannerReady.setVisibility(prodInfoPanel.getVisibility() == View.INVISIBLE
				|| prodInfoPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
	}

	/**
	 * Does nothing while cameraSource is null. On IOException the source is released and dropped,
	 * so the next onResume builds a new one.
	 */
	@RequiresPermission(Manifest.permission.CAMERA)
	private void startCameraSource() throws SecurityException {
		if (cameraSource != null) {
			try {
				preview.start(cameraSource, graphicOverlay);
			} catch (IOException e) {
				cameraSource.release();
				cameraSource = null;
			}
		}
	}

	/**
	 * Returns without requesting updates unless fine or coarse location is granted.
	 */
	private void startLocationUpdates() {
		if ((ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) &&
				(ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED)) {
			return;
		}
		// locationRequest is recreated before each start. checkResolvableApi builds its settings
		// check from the same object.
		createLocationRequest();
		fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
	}

	/**
	 * Removes the callback registered in startLocationUpdates; called from onPause.
	 */
	private void stopLocationUpdates() {
		fusedLocationClient.removeLocationUpdates(locationCallback);
	}


	/**
	 * 8893 is the location-settings dialog: OK marks location as on and clears the refusal, while
	 * CANCELED records it so the failure listener stops prompting. 8894 comes from the Play
	 * Services error dialog: if services are now available the permission flow continues,
	 * otherwise the error dialog is shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 8893:
				switch (resultCode) {
					case Activity.RESULT_OK:
						viewModel.setLocating(false, true);
						wasUserReject = false;
						break;

					case Activity.RESULT_CANCELED:
						viewModel.setLocating(true, true);
						wasUserReject = true;
						break;

					default:
						break;
				}
				break;

			case 8894:
				if (resultCode == Activity.RESULT_OK && PlayServicesUtils.isAvailable(getContext())) {
					if (checkPermissions()) {
						startLocationUpdates();
					} else {
						getNecessaryPermissions();
					}
				} else showError(R.string.google_play_service_error);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analyticsLogger = AnalyticsProvider.getInstance().getLogger();
		fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ViewModelProvider scoped to this fragment calls the factory only when no instance exists
		// yet, so the same ProductViewModel survives view recreation.
		viewModel = new ViewModelProvider(this, new ScanViewModelFactory(
				new ShopRepository(getContext()),
				new SettingsRepository(getContext()),
				new ProductRepository(getContext())

		)).get(ProductViewModel.class);
		final View view = inflater.inflate(R.layout.scan_fragment, container, false);
		barcode = (TextView) view.findViewById(R.id.barcode);
		price = (TextView) view.findViewById(R.id.price);
		priceCop = (TextView) view.findViewById(R.id.cop);
		progressProduct = (ProgressBar) view.findViewById(R.id.progress_product);
		productName = (TextView) view.findViewById(R.id.product_name);
		productError = (TextView) view.findViewById(R.id.error_product);
		grn = (TextView) view.findViewById(R.id.grn);
		complain = view.findViewById(R.id.complain);
		light = (ImageView) view.findViewById(R.id.light);
		preview = (CameraSourcePreview) view.findViewById(R.id.preview);
		permissionBtn = (Button) view.findViewById(R.id.btn_permission);
		permissionPanel = (ConstraintLayout) view.findViewById(R.id.err_permission);
		gpsAndCameraImage = (ImageView) view.findViewById(R.id.gps_and_camera);
		gpsBtn = (Button) view.findViewById(R.id.btn_gps);
		gpsPanel = (ConstraintLayout) view.findViewById(R.id.err_gps);
		currentShopPanel = (LinearLayout) view.findViewById(R.id.current_shop);
		shopName = (TextView) view.findViewById(R.id.shop_name);
		shopSearchProgress = (LinearLayout) view.findViewById(R.id.top);
		prodPanel = (ViewGroup) view.findViewById(R.id.product_panel);
		prodInfoPanel = (ViewGroup) view.findViewById(R.id.product_info);
		extraMessage = (TextView) view.findViewById(R.id.extra_message);
		shopError = (LinearLayout) view.findViewById(R.id.top_shop_error);
		date = (TextView) view.findViewById(R.id.date);
		permissionMessage = (TextView) view.findViewById(R.id.message_permission_view);
		boundingBox = view.findViewById(R.id.scan_window);
		scannerReady = (TextView) view.findViewById(R.id.scanner_message);
		graphicOverlay = (GraphicOverlay) view.findViewById(R.id.graphicOverlay);
		// BottomSheetBehavior.from throws if the panel carries no bottom-sheet behavior in the
		// layout.
		bottomSheetBehavior = BottomSheetBehavior.from(prodInfoPanel);

		ViewGroup shopInfo = (ViewGroup) view.findViewById(R.id.shop_info);
		// Tapping the shop info collapses an expanded product sheet.
		shopInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				}
			}
		});

		// Opens a full-screen focusable popup asking to confirm a wrong price; confirm dismisses
		// it and then calls reportWrongPrice.
		complain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View inflatedView = inflater.inflate(R.layout.popup_complain_price, null);

				final PopupWindow dialog = new PopupWindow(inflatedView,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, true);
				Button confirm = (Button) inflatedView.findViewById(R.id.confirm_popup);
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						viewModel.reportWrongPrice();
					}
				});
				Button cancel = (Button) inflatedView.findViewById(R.id.cancel_popup);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						complainDialog = false;
					}
				});
				dialog.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				// Set after the popup is shown. The dismiss listener clears it however the popup
				// closes, including through the confirm and cancel buttons.
				complainDialog = true;
			}
		});

		// afterCheckPlayServices runs only when this returns true; choosing the dialog's button
		// shows the Play Services error instead.
		if (PlayServicesUtils.showErrorDialog(getActivity(), 8894,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						showError(R.string.google_play_service_error);
					}
				})) {
			afterCheckPlayServices();
		}

		light.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLight();
			}
		});

		// Called last, after every field is bound and the click listeners are set.
		initDataView();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (preview != null) {
			preview.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (cameraSource != null) {
			cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			light.setImageResource(R.drawable.ic_flash_off_24dp);
		}
		if (preview != null) {
			preview.stop();
		}
		stopLocationUpdates();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		boolean locationAccepted = false;
		boolean cameraAccepted = false;
		switch (requestCode) {

			case 2343:
				for (int i = 0; i < permissions.length; i++) {
					if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
						locationAccepted = grantResults[i] == PackageManager.PERMISSION_GRANTED
								|| checkLocationPermission();
					}
					if (Manifest.permission.CAMERA.equals(permissions[i])) {
						cameraAccepted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
						if (cameraAccepted) {
							viewModel.setScanEnabled(true);
							createCameraSource();
						}
					}
				}
				// Location counts as accepted when fine or, as checkLocationPermission allows,
				// approximate location was granted.
				if (locationAccepted && cameraAccepted) {
					startLocationUpdates();
				} else {
					showNoPermission();

				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		analyticsLogger.logFragmentScreen(this, "Сканирование товаров");
		if (getActivity() instanceof MenuActivity) {
			((MenuActivity) getActivity()).setTitle(R.string.title_scan);
		}

		if (getActivity() instanceof LevelListener) {
			((LevelListener) getActivity()).onLevelChanged(1, View.GONE);
		}
		if (PlayServicesUtils.showErrorDialog(getActivity(), 8894,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						showError(R.string.google_play_service_error);
					}
				})) {
			if (checkPermissions()) {
				startLocationUpdates();
				if (cameraSource == null) {
					createCameraSource();

				}
				startCameraSource();
			} else {
				showNoPermission();

			}
		}
	}

	/**
	 * Opens this app's system details screen; does nothing when the fragment has no context.
	 */
	public void openApplicationSettings() {
		if (getContext() == null) return;
		startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + getContext().getPackageName())), 2343);
	}

	/**
	 * Inner class holding the three repositories and passing them to ProductViewModel, which has
	 * no no-argument constructor for the default factory.
	 */
	public class ScanViewModelFactory implements ViewModelProvider.Factory {

		private final ShopRepository shopRepository;
		private final SettingsRepository settingsRepository;
		private final ProductRepository productRepository;

		public ScanViewModelFactory(ShopRepository shopRepository, SettingsRepository settingsRepository,
									ProductRepository productRepository) {
			this.shopRepository = shopRepository;
			this.settingsRepository = settingsRepository;
			this.productRepository = productRepository;

		}

		@Override
		public <T extends ViewModel> T create(Class<T> modelClass) {
			//noinspection unchecked
			if (modelClass.isAssignableFrom(ProductViewModel.class)) {
				return (T) new ProductViewModel(shopRepository, settingsRepository, productRepository);
			}
			throw new IllegalArgumentException("Unknown ViewModel class");
		}
	}
}
