package com.melrevio.mobile.passenger;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Icon;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.MapViewListener;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.melrevio.mobile.android.tools.ConnectionDetector;
import com.melrevio.mobile.paisataxi.passenger.bl.MainBL;
import com.melrevio.mobile.passenger.manager.EmergencyContactsManager;
import com.melrevio.mobile.passenger.util.Utils;
import com.melrevio.mobile.passengercore.facade.FacadeDriver;
import com.melrevio.mobile.passengercore.facade.FacadeMobile;
import com.melrevio.mobile.passengercore.facade.FacadeUser;
import com.melrevio.mobile.passengercore.log.MelrevioLogger;
import com.melrevio.mobile.passengercore.manager.GeneralPreferencesManager;
import com.melrevio.mobile.passengercore.model.Contact;
import com.melrevio.mobile.passengercore.model.Driver;
import com.melrevio.mobile.passengercore.model.Mobile;
import com.melrevio.mobile.passengercore.model.User;
import com.melrevio.mobile.passengercore.receiver.DeliveredMessageReceiver;
import com.melrevio.mobile.passengercore.receiver.SendMessageReceiver;
import com.melrevio.mobile.passengercore.restAll.GenericResponse;
import com.melrevio.mobile.passengercore.restAll.MainSpResponse;
import com.melrevio.mobile.passengercore.task.CancelServiceTask;
import com.melrevio.mobile.passengercore.task.ConfirmServiceTask;
import com.melrevio.mobile.passengercore.task.PanicShippingTask;
import com.melrevio.mobile.passengercore.task.ServiceArrivedNewTask;
import com.melrevio.mobile.passengercore.task.ServiceArrivedTask;
import com.melrevio.mobile.passengercore.task.TaxiPositionTask;
import com.melrevio.mobile.passengercore.util.RequestImageLoadUrl;
import com.melrevio.mobile.passengercore.util.Util;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

/**
 * Screen that follows one taxi service. It polls the taxi position and the service status on two
 * timers, animates the taxi marker, and lets the passenger cancel, finalize, rate the driver or
 * alert emergency contacts. Every poll and status answer comes back through the responder and
 * listener methods below.
 */
public class TaxiActivity_mapbox extends SherlockFragmentActivity implements
		CancelServiceTask.CancelServiceResponder, ConfirmServiceTask.ConfirmServiceResponder,
		TaxiPositionTask.TaxiPositionResponder, PanicShippingTask.PanicShippingResponder,
		ServiceArrivedTask.ServiceArrivedResponder,
		RequestImageLoadUrl.ServiceImageLoadResponder, MainBL.MainBListener,
		ServiceArrivedNewTask.ServiceArrivedNewResponder {
	/**
	 * Zoom used when the map is centred on the user in setUpMap.
	 */
	private static final float DEFAULT_ZOOM = 18;
	private MapView mv;
	// Tags utilizados para retener objetos con los estados de la actividad
	static final String KEY_MOBILE_IN_COURSE = TaxiActivity_mapbox.class
			.getSimpleName() + ":mobileInCourse";
	static final String KEY_ID_SERVICE = TaxiActivity_mapbox.class
			.getSimpleName() + ":idService";
	/**
	 * Tag para definir el rango de tiempo en milisegundos donde el servicio de
	 * la posicion del taxi comenzara en sacar informacion de su posicion actual
	 */
	static final long START_REQUEST_TAXI_POSITION = 3000;
	/**
	 * Tag para definir el intervalo en milisegundos en que el servicio cargara
	 * los datos de la posicion del taxi
	 */
	static final long INTERVAL_REQUEST_TAXI_POSITION = 10000;
	/**
	 * Tag para definir el tiempo en milisegundos antes de la primera consulta
	 * del arribo del taxi
	 */
	static final long START_REQUEST_ARRIVED_TAXI = 5000;
	/**
	 * Tag para definir el intervalo en milisegundos entre las consultas del
	 * arribo del taxi
	 */
	static final long INTERVAL_REQUEST_ARRIVED_TAXI = 15000;
	
	static final String KEY_ONLY_CONFIG = TaxiActivity_mapbox.class
			.getSimpleName() + "firstConfig";
	/** Tag para conservar el estado de arribo del taxi */
	static final String KEY_ARRIVED_TAXI = TaxiActivity_mapbox.class
			.getSimpleName() + ":arrivedTaxi";
	// Instancias de controles
	private ProgressDialog mProgressDialog;
	// Controles con interaccion
	private TextView mTextViewCancel;
	private TextView mTextViewTime;
	private TextView mTextViewDiverPhone;
	private TextView mTextViewAbout;
	private TextView mTextViewMessage;
	private TextView mTextViewPlateTaxi;
	private View mButtonBackContainer;
	private View mContainerInfo;
	private View mContainerMap;
	private View mContainerTaxiDriver;
	private View mPhoneDriverContainer;
	private View mButtonTaxiDriverContainer;
	private View mButtonCloseMap;
	private View mButtonCancelTaxiService;
	private ImageView mImageDriver;
	private Marker mMarker;
	private View mViewNotifiyArrivedTaxi;
	// Locations
	private Location mLocation;
	private Mobile mobileInCourse;
	private Driver driverInCourse;
	private LatLngInterpolator mLatLngInterpolator;

	// Datos del conductor activity_taxi_mapbox
	private TextView mTextDriveridd;
	private TextView mTextDriverlicc;
	private TextView mTextDriverName;
	private TextView mTextDriverPhone;
	private AsyncTask<Void, String, Boolean> arrivedTask;
	private int rest_positoinId;
	private User user;

	private MainBL mainBL;

	private View mButtonFinalizeTaxiService;
	private AsyncTask<Void, String, String> arrivedTaskNew;
	private View mButtonNotifyEmergency;
	private View mContainerTime;
	private View mseparator;
	// Control de estados y variables
	private boolean isOpenMap = false;
	private boolean arrivedTaxi = false;
	private boolean finalizeTaxi = false;
	private boolean finalizeTaxiDriver = false;
	private int idService = 0;
	private Timer timerPositionTaxi;
	private Timer timerArrivedTaxi;
	private SendMessageReceiver mReceiverSendMessage = new SendMessageReceiver();
	private DeliveredMessageReceiver mReceiverDeliveredMessage = new DeliveredMessageReceiver();
	private ConnectionDetector mConnection;

	// Api
	private AsyncTask<Void, String, String> requestpriceTask;
	private String newmsg;
	private String newmsg2;
	private int datos_conductor = 0;
	private int cont = 1;// contardor para saber si la primera peticion es igual
							// a true
	private int intentos = 0; // intentos primera peticion de estado
	private int statusChanged = 1; // si se cambio el estado
	private boolean gpsEnabled = false; //Gps encendido o no
	private LocationManager mLocationManager;
	protected static final int GPS_REQUEST = 0;// Pedir gps si no encuentra

	/** Metodo ejecutado cuando la actividad es creada */
	@TargetApi(23)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_taxi_mapbox);
		getSupportActionBar().setLogo(R.drawable.paisataxi);

		// Redireccionar si no es root inicial
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		// On a fresh start the service id comes from preferences. After recreation,
		// onRestoreInstanceState restores idService and mobileInCourse after onCreate and before
		// onResume, which reads them; the driver is read here again for the saved id.
		if (savedInstanceState == null) {
			// Se recupera el ID del servicio de las preferencias de usuario y
			// se buscan placas
			// que esten en curso
			GeneralPreferencesManager m = GeneralPreferencesManager
					.getInstance(this);

			idService = m.getLastId();
			// A service finalized or not found finishes the screen inside findMobileInCourse.
			findMobileInCourse();
			if (isFinishing()) {
				return;
			}
		} else {
			driverInCourse = FacadeDriver.readDriversForServiceId(
					savedInstanceState.getInt(KEY_ID_SERVICE)).get(0);
			if (savedInstanceState.containsKey(KEY_ARRIVED_TAXI)) {
				arrivedTaxi = savedInstanceState.getBoolean(KEY_ARRIVED_TAXI);
			}
		}
		//Creaar detector de conexion a internet
		mConnection = new ConnectionDetector(this);
		// Objetos de logica de negocio
		mainBL = new MainBL();
		mainBL.setListener(this);
		

		// Instanciar controles
		mTextViewPlateTaxi = (TextView) findViewById(R.id.plate);
		mTextViewTime = (TextView) findViewById(R.id.time);
		mTextViewAbout = (TextView) findViewById(R.id.about);
		mTextDriverName = (TextView) findViewById(R.id.driverName);
		mTextDriveridd = (TextView) findViewById(R.id.driveridd);
		mTextDriverlicc = (TextView) findViewById(R.id.driverlicc);
		mTextDriverPhone = (TextView) findViewById(R.id.driverPhone);
		mTextViewMessage = (TextView) findViewById(R.id.address_user);

		mPhoneDriverContainer = findViewById(R.id.phonedriver);
		mTextViewDiverPhone = (TextView) findViewById(R.id.phonedrivertext);
		mContainerTime = findViewById(R.id.timeContainer);
		mButtonBackContainer = findViewById(R.id.back_container);
		mContainerInfo = findViewById(R.id.info_container);
		mContainerMap = findViewById(R.id.map_container);
		mContainerTaxiDriver = findViewById(R.id.driver_container);
		mContainerTaxiDriver.setVisibility(View.GONE);
		mButtonCloseMap = findViewById(R.id.bottom);
		mButtonCancelTaxiService = findViewById(R.id.cancelContainer);
		mseparator = findViewById(R.id.separator);
		mButtonTaxiDriverContainer = findViewById(R.id.taxiDriverContainer);
		mButtonTaxiDriverContainer.setVisibility(View.GONE);
		mButtonFinalizeTaxiService = findViewById(R.id.finalizeContainer);
		mButtonNotifyEmergency = findViewById(R.id.EmergencyContainer);
		mButtonCloseMap.setOnClickListener(mListenerButtonCloseMap);
		mButtonCancelTaxiService.setOnClickListener(mListenerCancelTaxiService);
		mButtonTaxiDriverContainer.setOnClickListener(mListenerTaxiDriver);
		mButtonBackContainer.setOnClickListener(mListenerBackContainer);
		mImageDriver = (ImageView) findViewById(R.id.image_driver);
		
		
		// Validar GPS Encendido
		validarGPS();
		
		mButtonFinalizeTaxiService
				.setOnClickListener(mListenerFinalizeTaxiService);
		mButtonNotifyEmergency.setOnClickListener(mListenerNotifyEmergency);
		mViewNotifiyArrivedTaxi = findViewById(R.id.top);

		mv = (MapView) findViewById(R.id.mapSpace);
		mv.setMapViewListener(new MapViewListener() {
			@Override
			public void onShowMarker(MapView pMapView, Marker pMarker) {
			}
			@Override
			public void onHideMarker(MapView pMapView, Marker pMarker) {
			}

			@Override
			public void onTapMarker(MapView pMapView, Marker pMarker) {
			}

			@Override
			public void onLongPressMarker(MapView pMapView, Marker pMarker) {
			}

			@Override
			public void onTapMap(MapView pMapView, ILatLng pPosition) {
				// The first tap opens the map and hides the panel chosen by datos_conductor: 0
				// hides the service info and 1 hides the driver data. Any other value, such as the
				// 2 set by sendPrice, leaves the panels as they are.
				if (!isOpenMap) {
					isOpenMap = true;
					mButtonCloseMap.setVisibility(View.VISIBLE);
					if (datos_conductor == 0) {
						Utils.hideComponent(false, mContainerInfo,
								mContainerMap, getApplicationContext());
						mContainerTaxiDriver.setVisibility(View.GONE);
					} else if (datos_conductor == 1) {
						Utils.hideComponent(false, mContainerTaxiDriver,
								mContainerMap, getApplicationContext());
						mContainerInfo.setVisibility(View.GONE);
					}

				}
			}

			public void onDoubleTapMap(MapView pMapView, ILatLng pPosition) {
			}

			@Override
			public void onLongPressMap(MapView pMapView, ILatLng pPosition) {
			}
		});
		mPhoneDriverContainer.setVisibility(View.GONE);
		// driverInCourse was loaded above, by findMobileInCourse or for the saved id.
		mTextViewDiverPhone.setText(mTextViewDiverPhone.getText() + " "
				+ driverInCourse.getPhone());
	}

	@Override
	public void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		// Inicia los timer de consulta de posicion del taxi y del arribo
		if (timerPositionTaxi != null) {
			timerPositionTaxi.cancel();
			timerPositionTaxi = null;
			timerPositionTaxi = new Timer();
			pollTaxiPosition();
		} else {
			timerPositionTaxi = new Timer();
			pollTaxiPosition();
		}

		if (timerArrivedTaxi != null) {
			timerArrivedTaxi.cancel();
			timerArrivedTaxi = null;
			timerArrivedTaxi = new Timer();
			pollArrivedTaxi();
		} else {
			timerArrivedTaxi = new Timer();
			pollArrivedTaxi();
		}

		mTextViewPlateTaxi.setText(getTextPlate(mobileInCourse.getPlate()));

		mTextViewTime.setText(getString(R.string.default_time_service) + " "
				+ mobileInCourse.getTime());

		// Register broadcast receiver
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(mReceiverSendMessage,
						new IntentFilter("SMS_SENT"));
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(mReceiverDeliveredMessage,
						new IntentFilter("SMS_DELIVERED"));

		if (arrivedTaxi) {
		}

		if (finalizeTaxiDriver) {
			Utils.displayMessage(
					getString(R.string.driver_finalize_service),
					getApplicationContext(), this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregister here
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(mReceiverSendMessage);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(mReceiverDeliveredMessage);

	}

	@Override
	public void onBackPressed() {
		// Default
		Utils.displayMessage(
				getString(R.string.please_finalize_or_cancel_your_service),
				this, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.taxi, menu);
		MenuItem actionItem = menu.findItem(R.id.menu_share_plate)
				.setIcon(R.drawable.ic_action_social_share);

		final ShareActionProvider actionProvider = (ShareActionProvider) actionItem
				.getActionProvider();

		actionProvider.setShareHistoryFileName("share_history.xml");

		actionProvider.setShareIntent(sharePlates());

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_ID_SERVICE, idService);
		outState.putParcelable(KEY_MOBILE_IN_COURSE, mobileInCourse);
		// Only the id, the mobile and the arrival flag survive recreation. driverInCourse is read
		// again for the id, and the remaining flags start over.
		outState.putBoolean(KEY_ARRIVED_TAXI, arrivedTaxi);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		idService = savedInstanceState.getInt(KEY_ID_SERVICE);
		mobileInCourse = savedInstanceState
				.getParcelable(KEY_MOBILE_IN_COURSE);
		arrivedTaxi = savedInstanceState.getBoolean(KEY_ARRIVED_TAXI);
	}

	@Override
	protected void onDestroy() {
		// Se detienen los timers de actualizacion de de posicion y del arribo
		// del taxi
		try {
			if (timerPositionTaxi != null) {
				timerPositionTaxi.cancel();
				timerPositionTaxi.purge();
				timerPositionTaxi = null;
			}
			if (timerArrivedTaxi != null) {
				timerArrivedTaxi.cancel();
				timerArrivedTaxi.purge();
				timerArrivedTaxi = null;
			}
		} catch (Exception e) {
			MelrevioLogger.e("error al terminar los timers", e);
		}
		super.onDestroy();
	}

	/**
	 * Metodo para instanciar el control del mapa si este es null
	 */
	private void setUpMapIfNeeded() {
		// The map is re-centred on the user at DEFAULT_ZOOM on every resume.
		setUpMap();
	}

	/**
	 * Metodo para configurar un mapa que es personalizado y agregarle los
	 * controles para que sea accesible
	 */
	private void setUpMap() {
		LatLng mLoc = Utils.getlocationMapBox(this);
		mv.setCenter(mLoc);
		mv.setZoom(DEFAULT_ZOOM);
	}



	private Intent sharePlates() {
		String plateTaxiMessage = getString(R.string.sms_link_p2)
				+ "\n"
				+ getString(R.string.sms_link_p1) + "YOUR_CLIENT_ID&tf="
				+ driverInCourse.getKeyLoc();

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, plateTaxiMessage);

		return shareIntent;
	}

	/**
	 * Metodo para cargar las placa en curso obtenidas del servicio rest
	 */
	private void findMobileInCourse() {
		try {
			// Only the first mobile and the first driver for the service id are used. The driver
			// list is assumed to be non-empty whenever the mobile list is. Any failure is logged,
			// and the screen stays open.
			if (!FacadeMobile.readMobilesForServiceId(idService).isEmpty()) {
				mobileInCourse = FacadeMobile.readMobilesForServiceId(idService).get(0);
				driverInCourse = FacadeDriver.readDriversForServiceId(idService).get(0);
			}

			// Si la placa esta finalizada se muestra el mensaje de que el
			// servicio fue finalizado y se cierra la ventana de estado
			if (mobileInCourse != null) {
				// Status 1 is what confirmServiceSend stores when the passenger finalizes, and
				// cancelServiceSend stores 2. Only status 1 closes the screen here.
				if (mobileInCourse.getStatus() == 1) {
					Utils.displayMessage(
							getString(R.string.message_service_already_finalize),
							getApplicationContext(), this);
					finish();
				}
			} else {
				// Servicio se ah cancelado o terminado
				finish();
			}
		} catch (Exception e) {
			MelrevioLogger.e("Error al recuperar los datos de el servicio", e);
		}
	}

	/** Listener para cntrolar el click sobre el boton de cerrar mapa */
	private final View.OnClickListener mListenerButtonCloseMap = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closing restores the panel that matches datos_conductor and hides the close button
			// for values 0 and 1.
			if (isOpenMap) {
				isOpenMap = false;
				mButtonCloseMap.setVisibility(View.VISIBLE);
				// Se cierra el mapa y la informacion del servicio es visible
				
				
				if (datos_conductor == 0) {

					Utils.hideComponent(true, mContainerInfo, mContainerMap,
							getApplicationContext());
					mContainerTaxiDriver.setVisibility(View.GONE);
					mButtonCloseMap.setVisibility(View.GONE);
				} else if (datos_conductor == 1) {

					Utils.hideComponent(true, mContainerTaxiDriver,
							mContainerMap, getApplicationContext());
					mContainerInfo.setVisibility(View.GONE);
					mButtonCloseMap.setVisibility(View.GONE);
				}

			}
		}
	};

	/** Listener para cntrolar el click sobre el boton de cancelar servicio */
	private final View.OnClickListener mListenerCancelTaxiService = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Alerta indicando que se cancelara el servicio, si se acepta se
			// cancela el servicio de taxi
			dialogCancelTaxiService();
		}
	};

	/** Listener para cntrolar el click sobre el boton de finalizar servicio */
	private final View.OnClickListener mListenerFinalizeTaxiService = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Alerta indicando que se finalizara el servicio, si se acepta se
			// califica al conductor
			dialogFinalizeTaxiService();
		}
	};

	/** Listener para cntrolar el click sobre el boton de datos del conductor */
	private final View.OnClickListener mListenerTaxiDriver = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendTaxiDriver();
		}
	};
	/** Listener para cntrolar el click sobre el boton de atras */
	private final View.OnClickListener mListenerBackContainer = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			backButton();
		}
	};

	/**
	 * Listener para cntrolar el click sobre el boton notificar contactos de
	 * emergencia
	 */
	private final View.OnClickListener mListenerNotifyEmergency = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Mostrar dialogo de datos
			createDialogEmergencyContact();
		}
	};

	/**
	 * Dialogo para indicar que se cancelara el servicio, si se acepta el
	 * servicio de taxi se cancela enviando la informacion al servicio rest
	 */
	private void dialogCancelTaxiService() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this,
						R.style.PaisaClassic_AlertDialog));
		// The dialog is not cancelable, so only OK or Cancel closes it. OK starts the cancel
		// request before the dialog is dismissed.
		builder.setMessage(R.string.message_dialog_cancel_taxi_service)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancelar servicio de taxi vía task
								sendCancelTaxiService();
								dialog.cancel();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Dialogo para indicar que se finalizara el servicio, si se acepta se
	 * muestra la calificacion del conductor
	 */
	private void dialogFinalizeTaxiService() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this,
						R.style.PaisaClassic_AlertDialog));
		builder.setMessage(R.string.message_dialog_finalize_taxi_service)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							// OK opens the rating dialog. The service is finalized through the
							// score and status answers, not directly here.
							public void onClick(DialogInterface dialog, int id) {
								// Mostrar la calificacion del conductor
								itemRatingPopup();
								dialog.cancel();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void sendCancelTaxiService() {
		// Cancelar el servicio de taxi vía task par acceder al servicio rest
		String urlCancelTaxiService = Util.getURLCancelService();
		List<NameValuePair> parameters = Util.createParametersCancelService(
				idService, mobileInCourse.getMobile(), "YOUR_API_USER",
				"YOUR_API_PASSWORD", "YOUR_CLIENT_ID");
		new CancelServiceTask(urlCancelTaxiService, parameters, this)
				.execute((Void) null);
	}

	private void sendTaxiDriver() {
		mContainerInfo.setVisibility(View.GONE);
		// datos_conductor records the visible panel: 0 is the service info, 1 is the driver data,
		// 2 is neither. The map tap and close handlers read it.
		datos_conductor = 1;
		mContainerTaxiDriver.setVisibility(View.VISIBLE);

	}
	
	private void sendPrice() {
		mContainerInfo.setVisibility(View.GONE);
		mContainerTaxiDriver.setVisibility(View.GONE);
		datos_conductor = 2;

	}

	private void backButton() {
		mContainerInfo.setVisibility(View.VISIBLE);
		datos_conductor = 0;
		mContainerTaxiDriver.setVisibility(View.GONE);

	}

	private void sendFinalizeTaxiService() {
		// Without a connection, this returns silently; no request is sent and no message is shown.
		if(mConnection.isConnectingToInternet()){
		// Finalizar el servicio de taxi vía task par acceder al servicio rest
		String urlConfirmFinalizeService = Util.getURLConfirmService();
		List<NameValuePair> parameters = Util.createParametersConfirmService(
				idService, mobileInCourse.getMobile(), "42", "YOUR_API_USER",
				"YOUR_API_PASSWORD", "YOUR_CLIENT_ID");
		new ConfirmServiceTask(urlConfirmFinalizeService, parameters, this)
				.execute((Void) null);
		}
	}

	@Override
	public void confirmServiceSending() {
		// Mostrar dialogo de progreso
		progressDialog(getString(R.string.comfirm),
				getString(R.string.comfirm_finalize_service));

	}

	@Override
	public void confirmServiceCancelled() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

	}

	@Override
	public void confirmServiceSend(Boolean status) {
		// Si fue entragada la confirmacion del servicio y esta fue satisfactoria
		// se cierra la ventana de estado
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// Confirmar a través de un diálogo que el servicio fue finalizado
		if (status) {
			try {
				// The finalized status is stored locally, and the last id is reset to 0, so a
				// later launch does not reopen this service. If the update throws, the screen
				// stays open.
				mobileInCourse.setStatus(1);
				FacadeMobile.updateMobile(mobileInCourse);

				Utils.displayMessage(
						getString(R.string.message_comfirm_finalize_service),
						getApplicationContext(), this);

				// Reiniciar el valor del id de placa en curso
				GeneralPreferencesManager.getInstance(this).setLastId(0);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Utils.displayMessage(
					getString(R.string.message_error_finalize_service),
					getApplicationContext(), this);
		}

	}

	@Override
	public void cancelServiceSending() {
		// Mostrar dialogo de progreso
		progressDialog(getString(R.string.canceling), getString(R.string.canceling_taxi));
	}

	@Override
	public void cancelServiceCancelled() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

	}

	@Override
	public void cancelServiceSend(Boolean status) {
		// Si fue entragada la cancelacion del servicio y esta fue satisfactoria
		// se cierra la ventana de estado
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// Confirmar a través de un diálogo que el servicio fue cancelado
		if (status) {
			try {
				// Cancelled services are stored with status 2, and the stored service id is
				// cleared in the same way as after finalizing.
				mobileInCourse.setStatus(2);
				FacadeMobile.updateMobile(mobileInCourse);
				Utils.displayMessage(
						getString(R.string.message_success_cancel_service),
						getApplicationContext(), this);

				// Reiniciar el valor del id de placa en curso
				GeneralPreferencesManager.getInstance(this).setLastId(0);
				finish();
			} catch (Exception e) {
				MelrevioLogger.e("Error actualizando a cancelado el servicio de taxi",
						e);
			}

		} else {
			Utils.displayMessage(
					getString(R.string.message_error_cancel_taxi),
					getApplicationContext(), this);
		}

	}

	private String getTextPlate(String plate) {
		String textPlate = null;
		// An empty plate still shows the label followed by a space. The plate text itself is read
		// from mobileInCourse, not from the argument.
		if (!TextUtils.isEmpty(plate)) {
			textPlate = getString(R.string.plate_service).concat(" ")
					.concat(mobileInCourse.getPlate());
		} else {
			textPlate = getString(R.string.plate_service).concat(" ");
		}
		return textPlate;
	}

	/**
	 * The progress dialog cannot be dismissed by the user. It is removed in the sent or cancelled
	 * callbacks of the confirm and cancel tasks.
	 */
	private void progressDialog(String title, String message) {
		mProgressDialog = new ProgressDialog(this,
				R.style.PaisaClassic_progressDialog);
		mProgressDialog.setIcon(R.drawable.ic_launcher_paisataxi);
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();
	}

	@Override
	public void TaxiPositionSending() {
		
	}

	@Override
	public void TaxiPositionCancelled() {
		
	}

	@Override
	public void TaxiPositionSend(Address location) {
		// An Address whose url is "102" carries no taxi position to draw, so only the user marker
		// is drawn. Markers are drawn only when GPS was found enabled.
		if (location != null
				&& location.getUrl().contentEquals("102")) {

			LatLng userPosition = Utils.getlocationMapBox(this);

			if (gpsEnabled && userPosition != null) {
				createPoint(userPosition);
			}
		} else if (location != null) {

			// Se actualiza la posicion del taxi y se creo un marker con la
			// posicion actual
			LatLng taxiPostion = new LatLng(location.getLatitude(),
					location.getLongitude());

			LatLng userPosition = Utils.getlocationMapBox(this);
			// If Utils gives no user location, the last Location kept in mLocation is used, if
			// there is one. Without either, nothing is drawn.
			if (userPosition == null && mLocation != null) {
				userPosition = new LatLng(mLocation.getLatitude(),
						mLocation.getLongitude());
			}
			if (gpsEnabled && userPosition != null) {
				createPoints(userPosition, taxiPostion);
			}

		}
	}

	/**
	 * Metodo para realizar consultas al servicio rest para conocer la posicion
	 * del taxi
	 */
	private void pollTaxiPosition() {
		// TimerTask.run executes on the Timer's own thread, not the main thread. A tick is skipped
		// entirely while finalizeTaxi is true. The 10000 ms interval matches durationInMs in
		// animateMarkerToGB, so each marker animation lasts until the next position answer.
		timerPositionTaxi.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				try {
					if (!finalizeTaxi) {
						attemptTaxiPostion();
					}
				} catch (Exception e) {
					MelrevioLogger.e(
							"Error al solicitar la posicion actual del taxi",
							e);
				}
			}
		}, START_REQUEST_TAXI_POSITION, INTERVAL_REQUEST_TAXI_POSITION);
	}

	/**
	 * Metodo para realizar consultas al servicio rest para conocer el arribo y
	 * finalizacion del taxi
	 */
	private void pollArrivedTaxi() {
		// The arrival poll alternates the status it asks for on each tick. statusChanged goes 1,
		// 2, 1, 2, so before arrival it sends "38" then "6", and after arrival it sends "4" then
		// "6". With a 5000 ms start and a 15000 ms interval, "38" goes out at 5 s, "6" at 20 s and
		// "38" again at 35 s, so each status is asked every 30 s. Once both arrivedTaxi and
		// finalizeTaxiDriver are true, no branch runs and polling stops without cancelling the
		// timer.
		timerArrivedTaxi.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				try {
					if (!arrivedTaxi) {

						if (statusChanged == 1) {
							attemptTaxiArrived("38");
							statusChanged++;
						} else if (statusChanged == 2) {
							attemptTaxiArrived("6");
							statusChanged--;

						}
					} else if (arrivedTaxi && !finalizeTaxiDriver) {			
						if (statusChanged == 1) {
							attemptTaxiArrived("4");
							statusChanged++;
						} else if (statusChanged == 2) {
							attemptTaxiArrived("6");
							statusChanged--;

						}
					}
				} catch (Exception e) {
					MelrevioLogger.e("Error al solicitar el arribo del taxi", e);
				}
			}
		}, START_REQUEST_ARRIVED_TAXI, INTERVAL_REQUEST_ARRIVED_TAXI);
	}

	private void attemptTaxiPostion() {
		if(mConnection.isConnectingToInternet()){
		// Consultar posicion del taxi vía task par acceder al servicio rest
		try {
			new TaxiPositionTask(
					Util.getURLTaxiPosition(),
					Util.createParametersTaxiPosition("YOUR_SERVICE_USER",
							"YOUR_SERVICE_PASSWORD", "YOUR_CLIENT_ID",
							 mobileInCourse.getId_position()),
					this).execute((Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}

	private void attemptTaxiArrived(String status) {
		if(mConnection.isConnectingToInternet()){
		// Consultar arribo del taxi
		try {
			// The parse-and-format round trip turns an id such as "007" into "7". A non-numeric id
			// throws NumberFormatException, which is caught below, so that poll tick sends
			// nothing.
			rest_positoinId = Integer.parseInt(mobileInCourse.getId_position());
			final String rest_positoinId_string=String.valueOf(rest_positoinId);
			String[] name = {"USR", "PASS", "METHOD", "CLIENTEID", "SERVICEID", "STATUS"};
			String[] value = {"YOUR_SERVICE_USER", "YOUR_SERVICE_PASSWORD", "GETSTATUS", "YOUR_CLIENT_ID", rest_positoinId_string, status};
		    mainBL.sendRestRequest(name, value);
	    
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		}

	}

	private LatLng taxiStartPosition = new LatLng(0, 0);

	/**
	 * Metodo para crear puntos de posicion del taxi y la posicion del usuario.
	 * Se comparan las posiciones para iniciar la transicion de la animacion del
	 * vehiculo
	 * 
	 * @param positionUser
	 *            - posicion del usuario
	 * @param positionTaxi
	 *            - posicion del taxi
	 */
	private void createPoints(LatLng positionUser, LatLng positionTaxi) {
		final LatLng taxiFinalPosition = new LatLng(positionTaxi.getLatitude(),
				positionTaxi.getLongitude());

		// LatLng(0, 0) marks that no taxi fix has been seen yet. On the first fix, start and end
		// are the same point, so the marker appears without moving. A real fix at exactly 0,0
		// would be treated the same way.
		if (taxiStartPosition.equals(new LatLng(0, 0))) {
			taxiStartPosition = new LatLng(positionTaxi.getLatitude(),
					positionTaxi.getLongitude());
			createPointsTransition(positionUser, taxiStartPosition,
					taxiFinalPosition);
		} else if (!taxiStartPosition.equals(taxiFinalPosition)) {
			// Antes de actualizar las posiciones de start y final de
			// transicion. Se hace una validacion para comparar si las
			// posiciones del taxi se actualizaron para hacer transicion o si
			// estan detenidas que se muestren los puntos
			createPointsTransition(positionUser, taxiStartPosition,
					taxiFinalPosition);
			taxiStartPosition = new LatLng(positionTaxi.getLatitude(),
					positionTaxi.getLongitude());
		} else if (taxiStartPosition.equals(taxiFinalPosition)) {
			// Si las posiciones son iguales se muestra el punto por lo que en
			// los parametros se incluyen las posiciones iguales
			createPointsTransition(positionUser, taxiStartPosition,
					taxiFinalPosition);
		}
	}

	/**
	 * Metodo para crear la transicion de los puntos del mapa entre la posicion
	 * del taxi y la del usuario. Así como para la opcion de arribo donde solo
	 * se creara el punto de posicion con el vehiculo
	 * 
	 * @param positionUser
	 *            - Posicion del usuario
	 * @param taxiStartPosition
	 *            - Posicion del vehiculo como partida
	 * @param taxiFinalPosition
	 *            - Posicion del vehiculo como destino
	 */
	private void createPointsTransition(LatLng positionUser,
			LatLng taxiStartPosition, LatLng taxiFinalPosition) {
		// Se borran los puntos
		
		mv.clear();
		
		// Agregar el mark del taxi que se moverá
		mMarker = new Marker(mv,mobileInCourse.getPlate(), getString(R.string.default_time_service), taxiStartPosition);

		// Taxi marker at the start position. The animation below then replaces it frame by frame.
		mMarker.setIcon(new Icon(getResources().getDrawable(R.drawable.ic_pointer_car)));
		mv.addMarker(mMarker);

		
		// After arrival, the user marker is left out, and fixZoom frames only the taxi.
		if (!arrivedTaxi) {
			// Crear el punto de posicion del usuario
			
			mv.addMarker(new Marker(mv, "", "", positionUser)
			.setIcon(new Icon(getResources().getDrawable(
					R.drawable.ic_pointer_me))));
		}
		// Preparar el tipo de transicion
		mLatLngInterpolator = new LatLngInterpolator.Linear();
		// Se inicia la transicion del vehiculo si esta detenido no cambiara la
		// posicion del mismo por lo que seguira en su punto final
		animateMarkerToGB(positionUser, mMarker, taxiFinalPosition,
				mLatLngInterpolator);

		// Ejecutar metodo que ajusta el zoom para ver ambos puntos
		fixZoom(positionUser, taxiStartPosition, taxiFinalPosition);
	}

	/**
	 * Metodo para crear solo el punto del usuario
	 * 
	 * @param positionUser
	 *            - Posicion del usuario
	 */
	private void createPoint(LatLng positionUser) {
		// Se borran los puntos
		mv.clear();
		// Crear el punto de posicion del usuario
		mv.addMarker(new Marker(mv, "", "", positionUser)
		.setIcon(new Icon(getResources().getDrawable(
				R.drawable.ic_pointer_me))));
		
		// Centres on the user alone, since there is no taxi fix to frame.
		BoundingBox bb = new BoundingBox();
		bb.contains(positionUser);
		mv.zoomToBoundingBox(bb, true, true, true);
	}

	/**
	 * Metodo para ajustar el zoom de modo que se vean todos los puntos. Si el
	 * taxi ya arribo solo se consideran las posiciones del taxi
	 * 
	 * @param pointA
	 *            - Posicion del usuario
	 * @param pointB
	 *            - Posicion inicial del taxi
	 * @param pointC
	 *            - Posicion final del taxi
	 */
	private void fixZoom(LatLng pointA, LatLng pointB, LatLng pointC) {
		// Metodo para enfocar los puntos en el mapa
		BoundingBox bb;

		// Before arrival, the box spans the user and both taxi positions. The BoundingBox
		// constructor takes north, east, south, west in that order. For user (4.60, -74.10) and
		// taxi (4.65, -74.05), the box is north 4.65, east -74.05, south 4.60, west -74.10.
		if (!arrivedTaxi) {
			bb = new BoundingBox(Math.max(pointA.getLatitude(),
					Math.max(pointB.getLatitude(), pointC.getLatitude())),// mayor
																			// a
																			// todos
																			// que
																			// normalmente
																			// es
																			// un
																			// poste
																			// norte
					Math.max(pointA.getLongitude(),
							Math.max(pointB.getLongitude(), pointC.getLongitude())),// mayor
																					// a
																					// todos
																					// que
																					// normalmente
																					// es
																					// un
																					// poste
																					// este
					Math.min(pointA.getLatitude(),
							Math.min(pointB.getLatitude(), pointC.getLatitude())),// menor
																					// a
																					// todos
																					// que
																					// normalmente
																					// es
																					// un
																					// poste
																					// sur
					Math.min(pointA.getLongitude(),
							Math.min(pointB.getLongitude(), pointC.getLongitude())));// menor
																						// a
																						// todos
																						// que
																						// normalmente
																						// es
																						// un
																						// poste
																						// oeste
		} else {
			// After arrival, the user is no longer drawn, so only the two taxi positions define
			// the box.
			bb = new BoundingBox(Math.max(pointB.getLatitude(),
					pointC.getLatitude()),// mayor a todos
					// que normalmente es
					// un poste norte
					Math.max(pointB.getLongitude(), pointC.getLongitude()),// mayor
																			// a
																			// todos
																			// que
																			// normalmente
																			// es
																			// un
																			// poste
																			// este
					Math.min(pointB.getLatitude(), pointC.getLatitude()),// menor
																			// a
																			// todos
																			// que
																			// normalmente
																			// es
																			// un
																			// poste
																			// sur
					Math.min(pointB.getLongitude(), pointC.getLongitude()));// menor
																			// a
																			// todos
																			// que
																			// normalmente
																			// es
																			// un
																			// poste
																			// oeste

		}
		mv.zoomToBoundingBox(bb, true, true, true);
	}

	/**
	 * Interfaz para definir la transicion de la animacion del vehiculo al
	 * desplazarse entre las posiciones.
	 * 
	 */
	public interface LatLngInterpolator {
		/**
		 * Returns the point at the given fraction between a and b, used to move the taxi marker
		 * between two fixes.
		 */
		public LatLng interpolate(float fraction, LatLng a, LatLng b);

		public static class Linear implements LatLngInterpolator {

			@Override
			public LatLng interpolate(float fraction, LatLng a, LatLng b) {
				// Straight-line blend in degrees. Fraction 0 gives a and fraction 1 gives b. For a
				// = (10, 20), b = (12, 24) and fraction 0.25, the result is (10.5, 21).
				double latitude = (b.getLatitude() - a.getLatitude()) * fraction
						+ a.getLatitude();
				double longitude = (b.getLongitude() - a.getLongitude())
						* fraction + a.getLongitude();
				return new LatLng(latitude, longitude);
			}
		}
	}

	/**
	 * Metodo de animacion utilizada
	 * 
	 * @param latLngUser
	 *            - Posicion del usuario
	 * @param marker
	 *            - Marker de la posicion del taxi
	 * @param finalPosition
	 *            - Posicion final del taxi
	 * @param latLngInterpolator
	 *            - Interpolador para definir la transicion entre las dos
	 *            posiciones
	 */
	void animateMarkerToGB(final LatLng latLngUser, final Marker marker,
			final LatLng finalPosition,
			final LatLngInterpolator latLngInterpolator) {
		// The start is read from the marker just created at taxiStartPosition in
		// createPointsTransition. The animation therefore begins at the previous fix.
		final LatLng startPosition = marker.getPosition();
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();

		final Interpolator interpolator = new AccelerateDecelerateInterpolator();

		// La animacion dura lo mismo que el intervalo de actualizacion de
		// posicion del taxi
		final float durationInMs = INTERVAL_REQUEST_TAXI_POSITION;

		handler.post(new Runnable() {
			long elapsed;
			float t;
			float v;

			@Override
			public void run() {
				// Calculate progress using interpolator
				elapsed = SystemClock.uptimeMillis() - start;
				t = elapsed / durationInMs;
				v = interpolator.getInterpolation(t);
				// Each frame clears the map and redraws the taxi and, before arrival, the user.
				// The mMarker added by createPointsTransition is replaced after the first frame.
				mv.clear();
				// Crear el punto de posicion del taxi
				mv.addMarker(new Marker(mv, "", "",
						latLngInterpolator.interpolate(v, startPosition,
								finalPosition))
				.setIcon(new Icon(getResources().getDrawable(
						R.drawable.ic_pointer_car))));
				
				if (!arrivedTaxi) {
					// Crear el punto de posicion del usuario
					mv.addMarker(new Marker(mv, "", "", latLngUser)
					.setIcon(new Icon(getResources().getDrawable(
							R.drawable.ic_pointer_me))));
					
				}

				// Repeat till progress is complete.
				if (t < 1) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	private void createDialogEmergencyContact() {
		EmergencyContactsManager manager = EmergencyContactsManager
				.getInstance();
		Utils.displayMessage(getString(R.string.sending_alert_to_contacts),
				getApplicationContext(), this);
		// The sending message is shown before the contact check, so it appears even when there are
		// no contacts.
		if (manager.contactsIsEmpty()) {
			Utils.displayMessage(
					getString(R.string.no_exists_emergency_contacts), this,
					this);
		} else {
			// Recuperar contactos seleccionados
			List<Contact> list = manager.getContactsChecked();
			notifyEmergencySMS(list);
		}
	}

	private void notifyEmergencySMS(List<Contact> list) {
		String plate = mobileInCourse.getPlate();
		String secondPart = getString(R.string.second_part_sms);
		String firstPart = getString(R.string.first_part_sms);
		String name = "";

		try {
			user = FacadeUser.read();
			if (user != null) {
				name = user.getName() + " " + user.getLastName();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String message = name + " " + firstPart + " " + plate + " "
				+ secondPart;
		String toPhones = null;
		// Phones are joined with commas, and the trailing comma is removed. For example,
		// "111,222," becomes "111,222". This expects at least one contact; with none, toPhones
		// stays null.
		for (Contact contact : list) {
			if (toPhones != null) {
				toPhones += contact.getPhone() + ",";
			} else {
				toPhones = contact.getPhone() + ",";
			}
		}
		toPhones = toPhones.substring(0, toPhones.length() - 1);

		Intent intentsms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"
				+ toPhones));
		intentsms.putExtra("sms_body", message);
		intentsms.putExtra("exit_on_sent", true);
		startActivity(intentsms);

		notifyEmergencyWeb(list, name);
	}

	private void notifyEmergencyWeb(List<Contact> list, String nameUser) {
		// Verificar conexión a internet
		ConnectionDetector connection = new ConnectionDetector(
				getApplicationContext());
		// The email alert is sent only when a connection is available. The SMS intent above is
		// started either way.
		if (connection.isConnectingToInternet()) {
			String mails = contactMails(list);
			// Notificacion vía mail
			String url = Util.getURLPanicShipping();

			String locationToString = "";
			// The location is sent as "lat,lng", or as an empty string when no location is known.
			LatLng location = Utils.getlocationMapBox(this);
			if (location != null) {
				locationToString = location.getLatitude() + ","
						+ location.getLongitude();
			}

			List<NameValuePair> parameters = Util
					.createParametersPanicShipping("YOUR_SERVICE_USER", "YOUR_SERVICE_PASSWORD",
							mails, locationToString,
							mobileInCourse.getPlate(), nameUser,
							String.valueOf(idService), "YOUR_CLIENT_ID");

			new PanicShippingTask(url, parameters, this)
					.execute((Void) null);
		}
	}

	private String contactMails(List<Contact> list) {
		String mails = "";
		// A single contact's email is used as is. Two or more are joined and the last comma is
		// cut, so "a@x,b@y," becomes "a@x,b@y". An empty list gives "", and substring(0, -1) then
		// throws.
		if (list.size() == 1) {
			mails = list.get(0).getEmail();
		} else {
			for (Contact contact : list) {
				mails += contact.getEmail() + ",";
			}

			mails = mails.substring(0, mails.length() - 1);
		}
		return mails;
	}

	@Override
	public void panicShippingSending() {
		return;
	}

	@Override
	public void panicShippingCancelled() {
		return;
	}

	@Override
	public void panicShippingSend(Boolean status) {
		return;
	}

	@Override
	public void serviceArrivedSending() {
		
	}

	@Override
	public void serviceArrivedCancelled() {
		
	}

	@Override
	public void serviceArrivedSend(Boolean status) {
		
		// cont makes the first true answer mean arrival and the next true answer mean the driver
		// finished. A false answer while cont is 1 leaves it at 1, so the arrival check repeats.
		if (cont == 1) {
			// First status true (arrived)
			arrivedTaxi = status;
			if (arrivedTaxi) {
				cont = 2;
				notifySoundArrivedTaxi();			
				showNotificationArrivedTaxi();

			}
		} else if (cont == 2) {
			// Second status true (finalize)
			finalizeTaxiDriver = status;
			if (finalizeTaxiDriver) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(this,
								R.style.PaisaClassic_AlertDialog));				
				builder.setTitle(getString(R.string.driver_finalize_service_title));
				builder.setMessage(getString(R.string.driver_finalize_service))
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}
		
		return ;
	}





	void notifySoundArrivedTaxi() {

		MediaPlayer mPlayer = MediaPlayer.create(getApplicationContext(),
				R.raw.arrived_taxi);
		final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		try {
			// MediaPlayer.create returns a player that is already prepared, so this prepare() call
			// raises IllegalStateException. The exception is logged, and start() still plays the
			// sound.
			mPlayer.prepare();
		} catch (IllegalStateException e1) {
			MelrevioLogger.e("Acceso ilegal media player", e1);
		} catch (IOException e1) {
			MelrevioLogger.e("Error de entrada,salida", e1);
		}

		try {
			// This sets the ring stream to its own current level. Flag 0 shows no volume UI.
			mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
					mAudioManager.getStreamVolume(AudioManager.STREAM_RING), 0);
		} catch (NumberFormatException e) {
			MelrevioLogger.e("Error al configurar volumen", e);
		}

		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mPlayer.start();
	}

	void showNotificationArrivedTaxi() {

		user = FacadeUser.read();
		String cod_security = user.getPhone();

		// This keeps the last two characters of the user's phone and needs at least two
		// characters; a shorter phone throws.
		cod_security = cod_security.substring(cod_security.length() - 2,
				cod_security.length());

		mContainerTime.setVisibility(View.GONE);
		mButtonCancelTaxiService.setVisibility(View.VISIBLE);
		mButtonTaxiDriverContainer.setVisibility(View.VISIBLE);
		mseparator.setVisibility(View.VISIBLE);
		mTextViewMessage.setText(mTextViewMessage.getText() + " ");
		mTextDriverName.setText(driverInCourse.getName());
		mTextDriveridd.setText(driverInCourse.getId());
		mTextDriverlicc.setText(driverInCourse.getLic());
		mTextDriverPhone.setText(driverInCourse.getPhone());
		// The driver picture URL is built from the id text set just above, so LoadImage must run
		// after mTextDriveridd is filled.
		LoadImage();

		// Fades the arrival banner to full opacity over 3000 ms.
		ViewPropertyAnimator.animate(mViewNotifiyArrivedTaxi).setDuration(3000);
		ViewPropertyAnimator.animate(mViewNotifiyArrivedTaxi).alpha(1f);

		// SINGLE_TOP reuses this activity when it is already on top, rather than stacking a second
		// copy.
		Intent viewIntent = new Intent(this, TaxiActivity_mapbox.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent mPIntent = PendingIntent.getActivity(this, 0,
				viewIntent, 0);

		Notification notification = new NotificationCompat.Builder(
				getApplication())
				.setSmallIcon(R.drawable.ic_launcher_paisataxi)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(
						mTextViewMessage.getText() + "\n"
								+ getString(R.string.plate_service) + " "
								+ mobileInCourse.getPlate())
				.extend(new NotificationCompat.WearableExtender()
						.setHintShowBackgroundOnly(true)
						.setBackground(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.ic_launcher_paisataxi)))
				.setSound(null, AudioManager.STREAM_SYSTEM)
				.setDefaults(
						Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS
								| Notification.DEFAULT_VIBRATE)
				.setContentIntent(mPIntent).build();

		NotificationManagerCompat notificationManager = NotificationManagerCompat
				.from(getApplication());
		// Build the notification and issues it with notification manager.
		int notificationId = 1;
		notificationManager.notify(notificationId, notification);

	}

	private void LoadImage() {
		try {

			String id_Drivers = mTextDriveridd.getText().toString();
			String imageHttpAddress = getString(R.string.url_taxis_picture_new) + id_Drivers;
			new RequestImageLoadUrl(imageHttpAddress, this).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void serviceImageLoadSending() {

	}

	@Override
	public void serviceImageLoadCancelled() {

	}

	@Override
	public void serviceImageLoadSend(Bitmap bitmap) {

		mImageDriver.setImageBitmap(bitmap);
	}




	public void itemRatingPopup() {

		AlertDialog.Builder popDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this,
						R.style.PaisaClassic_AlertDialog));

		final RatingBar rating = new RatingBar(this);
		LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();

		TextView espacio = new TextView(this);
		espacio.setText(" ");
		TextView labelObservaciones = new TextView(this);
		labelObservaciones.setText(R.string.rate_obs);
		labelObservaciones.setTextColor(Color.WHITE);

		final EditText input = new EditText(this);
		input.setTextColor(Color.WHITE);

		// (2) = Full
		// (1) = Second progress
		// (0) = First progress (empty)
		stars.getDrawable(2).setColorFilter(Color.rgb(255, 217, 0),
				PorterDuff.Mode.SRC_ATOP); // Full
		rating.setNumStars(5);

		// Starts at one star, and a step of 1 keeps ratings whole. The value is sent as a float
		// string, such as "4.0".
		rating.setRating(1);
		rating.setStepSize(1);
		rating.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Linear layout
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);

		ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(lps);

		ll.addView(rating);
		ll.addView(espacio);
		ll.addView(labelObservaciones);
		ll.addView(input);
		popDialog.setIcon(android.R.drawable.btn_star_big_on);
		popDialog.setTitle(R.string.rate_driver);
		popDialog.setView(ll);

		popDialog
				.setPositiveButton(
						android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Envio de resultados a traves de task
								SendScoreRest("YOUR_API_USER", "YOUR_API_PASSWORD",
										"SETSCORE", "YOUR_CLIENT_ID", idService,
										rating.getRating(), input.getText());

								dialog.cancel();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();
							}
						});

		popDialog.create();

		popDialog.show();

	}

	public void SendScoreRest(String userService, String passService, String score,
			String customIdTaxis, int serviceId, float rating, CharSequence commentText) {
		String finalScore = String.valueOf(rating);
		String comments = String.valueOf(commentText);
		// Here a non-numeric position id throws out of this method, because there is no catch.
		// SERVICEID carries the position id, as in the status poll.
		rest_positoinId = Integer.parseInt(mobileInCourse.getId_position());
		final String rest_positoinId_string=String.valueOf(rest_positoinId);
		String[] name = {"USR", "PASS", "METHOD", "CLIENTEID", "SERVICEID", "SCORE", "COMMENT"};
		String[] value = {"YOUR_SERVICE_USER", "YOUR_SERVICE_PASSWORD", score, customIdTaxis, rest_positoinId_string, finalScore, comments};
	    mainBL.sendRestRequest(name, value);

	}

	@Override
	public void error(String result) {

	}




	@Override
	public void onResponseVehicles(GenericResponse result) {


		
	}

	@Override
	public void onRestResponse(MainSpResponse result) {
		
		
		// This listener receives both the GETSTATUS poll answers and the SETSCORE answer, because
		// both go through mainBL.sendRestRequest. The response code alone decides the branch. A
		// missing response or code is ignored.
		if (result.get_Response() != null && result.get_Response().getCode() != null) {
			// Code "38" sets cont to 2, which keeps the Boolean path in serviceArrivedSend in step
			// with this one.
			if(result.get_Response().getCode().equals("38")){
				arrivedTaxi = true;
				cont = 2;	
				notifySoundArrivedTaxi();
				showNotificationArrivedTaxi();							
			}else if(result.get_Response().getCode().equals("4")){
				finalizeTaxiDriver = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
								R.style.PaisaClassic_AlertDialog));				
				builder.setTitle(getString(R.string.driver_finalize_service_title));
				builder.setMessage(getString(R.string.driver_finalize_service))
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								return;
							}
						});

				AlertDialog alertDialog = builder.create();

				alertDialog.show();
			}else if(result.get_Response().getCode().equals("6")){
				finalizeTaxiDriver = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(this,
								R.style.PaisaClassic_AlertDialog));				
				builder.setTitle(getString(R.string.central_finalize_service_title));
				builder.setMessage(getString(R.string.driver_finalize_service_title2))
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
						
								// if this button is clicked, close
								// current activity
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
									mProgressDialog = null;
								}
								// A later launch does not reopen the ended service
								GeneralPreferencesManager.getInstance(TaxiActivity_mapbox.this).setLastId(0);
								finish();
							}
						});			
				AlertDialog alertDialog = builder.create();			
				alertDialog.show();
			}else if(result.get_Response().getCode().equals("0")){
				sendFinalizeTaxiService();
			}

		}
	}
	public void SendStatusRest(String status) {

		rest_positoinId = Integer.parseInt(mobileInCourse.getId_position());
		final String rest_positoinId_string=String.valueOf(rest_positoinId);
		String[] name = {"USR", "PASS", "METHOD", "CLIENTEID", "SERVICEID", "STATUS"};
		String[] value = {"YOUR_SERVICE_USER", "YOUR_SERVICE_PASSWORD", "GETSTATUS", "YOUR_CLIENT_ID", rest_positoinId_string, status};
	    mainBL.sendRestRequest(name, value);
		
	}

	@Override
	public void requestServiceSendBool(Boolean status, MainSpResponse result) {
		
	}

	@Override
	public void serviceArrivedSend(String status) {
		// The string path ignores "0". For "6" it only shows the dialog; unlike onRestResponse,
		// it neither sets finalizeTaxiDriver nor closes the screen.
		if (!status.equalsIgnoreCase("0")) {
			if(status.equalsIgnoreCase("38")){
				arrivedTaxi = true;
				cont = 2;
				notifySoundArrivedTaxi();
				showNotificationArrivedTaxi();
				
			}else if(status.equalsIgnoreCase("4")){
				finalizeTaxiDriver = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(this,
								R.style.PaisaClassic_AlertDialog));				
				builder.setTitle(getString(R.string.driver_finalize_service_title));
				builder.setMessage(getString(R.string.driver_finalize_service))
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								return;
							}
						});			
				AlertDialog alertDialog = builder.create();			
				alertDialog.show();
			}else if(status.equalsIgnoreCase("6")){
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(this,
								R.style.PaisaClassic_AlertDialog));				
				builder.setTitle(getString(R.string.driver_finalize_service_title));
				builder.setMessage(getString(R.string.driver_finalize_service))
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								return;
							}
						});			
				AlertDialog alertDialog = builder.create();			
				alertDialog.show();
			}
		}

	}


	/**
	 * gpsEnabled is set only here, at creation, and again in onActivityResult. Turning GPS on or
	 * off later is not seen until then.
	 */
	public void validarGPS() {

		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
		if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			gpsEnabled = false; 
			showGPSDisabledAlertToUser();
		} else {
			gpsEnabled = true; 
		}

	}
	private void showGPSDisabledAlertToUser() {
		// The array must hold at least three strings: the message, the settings button label and
		// the dismiss label, in that order.
		final String[] gpsTitles = getResources().getStringArray(R.array.enablegps_fragment);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this);
		alertDialogBuilder
		.setMessage(gpsTitles[0])
		.setCancelable(false)
		.setPositiveButton(gpsTitles[1],
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				Intent callGPSSettingIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(callGPSSettingIntent,GPS_REQUEST);
			}
		});
		
		alertDialogBuilder.setNegativeButton(gpsTitles[2],new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
		// GPS is rechecked on any result, whatever the request code, since only the settings
		// screen is started for a result here.
		if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			gpsEnabled = false; 
		} else {
			gpsEnabled = true; 
		}

	}

}
