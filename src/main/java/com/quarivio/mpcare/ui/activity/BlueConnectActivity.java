/*
 * Runs one blood-pressure-then-pulse-wave measurement over Bluetooth, uploads the result and hands
 * a JSON report back to the calling activity. onCreate checks thirdId and the "memberinfo" member
 * extra, opens HealthDataAnalysis and turns the adapter on, then autoOperateFirst either connects
 * to the stored device string or scans for one. The Bluetooth library calls btStateCallback and
 * notifyUICallback, which change shared flags, sample buffers and bpProgress and post numbered
 * messages to mHandler, where the views are updated. A 7-byte pressure packet switches to the
 * pulse phase, and pulse packets fill 23040-sample buffers that are packed, hex-encoded and
 * uploaded by GetPhyExamReport. While isInUploadData or isExitActivity is set, the handler and
 * btStateCallback ignore all input.
 */
package com.quarivio.mpcare.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.quarivio.bluetooth.BluetoothState;
import com.quarivio.bluetoothapi.BluetoothOperationAPI;
import com.quarivio.bluetoothapi.BluetoothStateCallback;
import com.quarivio.healthnew.HealthDataAnalysis;
import com.quarivio.mpcare.R;
import com.quarivio.mpcare.app.ErrorCode;
import com.quarivio.mpcare.bean.Member;
import com.quarivio.mpcare.common.util.DebugUtil;
import com.quarivio.mpcare.common.util.NetWorkHelper;
import com.quarivio.mpcare.common.util.ProgressUtils;
import com.quarivio.mpcare.common.util.SDKTool;
import com.quarivio.mpcare.common.util.StringUtils;
import com.quarivio.mpcare.manager.PhyExamManager;
import com.quarivio.mpcare.manager.SharedPreferencesManager;
import com.quarivio.mpcare.ui.activity.base.BaseTitleActivity;
import com.quarivio.mpcare.ui.view.DrawView;
import com.quarivio.mpcare.ui.view.HoloCircularProgressBar;
import com.quarivio.mpcare.ui.view.TitleBar;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BlueConnectActivity extends BaseTitleActivity implements
		BluetoothStateCallback{
	/**
	 * Request code that onActivityResult answers by finishing with the success code and no report.
	 */
	public static final int FLAG_TO_AVERAGE_DIALOG = 4097;
	/**
	 * Preferences key for the device string from a scan or an earlier run, read by
	 * autoOperateFirst and written before each connection attempt.
	 */
	public static final String MAC = "mac_address_new";
	/**
	 * Preferences key for the "DeviceName" reported on connect, sent as the last argument of the
	 * upload.
	 */
	public static final String DEVICE_CODE = "xm_devicecode";

	private BluetoothOperationAPI mBluetoothOperationAPI;
	/**
	 * Opened in onCreate and closed in finishActivity; it only builds the raw data packet after
	 * the last pulse sample.
	 */
	private HealthDataAnalysis mHealthDataAnalysis = null;

	private boolean mIsScanBlue = false;// 是否正在搜索蓝牙
	private int mScanBlueCount = 0;// 尝试搜索次数，大于两次就不搜了，提示连接失败
	/**
	 * Holds a full device string, either the stored one or the first scan result; getMacAddress
	 * takes the address out of it.
	 */
	private String mCurrentAvailableMac = "";

	private ImageView mGifImage;
	private ImageView mIconImage;
	private Animation mConnectingAnim = null;
	private HoloCircularProgressBar mProgressBar = null;
	private MediaPlayer mMediaPlayer = null;

	/**
	 * Set while the report upload runs; the handler, btStateCallback and notifyUICallback drop all
	 * input while it is true.
	 */
	private boolean isInUploadData = false;
	/**
	 * Set and cleared only by btStateCallback; the switch button and the back key branch on it.
	 */
	private boolean isConnectedSuccess = false;
	/**
	 * Set by SendCmd and cleared by every stop path.
	 */
	private boolean isCheckStarted = false;

	private boolean isTestBpAndPulse = false;// 采集血压脉率，还是心电
	/**
	 * sp, dp and mp come from the 7-byte pressure packet, and pr from its last byte.
	 */
	private short spBpPulse = 0;
	private short dpBpPulse = 0;
	private short mpBpPulse = 0;
	private short prBpPulse = 0;

	/**
	 * Sample count that ends the pulse phase; progress from 50 to 100 and the packet size are both
	 * derived from it.
	 */
	private final int bpPulseDataLength = 23040;
	private short[] bpPulseData = new short[bpPulseDataLength];
	private byte[] bpPulsePressureData = new byte[bpPulseDataLength];
	/**
	 * Samples received in the pulse phase, including any past the buffer end; bpPulseDataCountBck
	 * is the count at the last progress update.
	 */
	private int bpPulseDataCount = 0;
	private int bpPulseDataCountBck = 0;
	/**
	 * Becomes true after the pressure result; pulse samples are stored only while it is true.
	 */
	private boolean bpPulseDataIsCache = false;
	private int bpPulsePressureValue = 80;// 血压模式时，脉搏的压陛值

	private DrawView mDrawView;
	private boolean bpIsRunProgress = false; // //是否血压测量进度条

	private int bpProgress = 0;
	/**
	 * 0 for the pressure phase, 1 for the pulse phase; it is passed to sendStartCmd and decides
	 * whether the pressure value goes with it.
	 */
	private int HbCmdStart = 0;// 脉率开始

	/**
	 * Seconds over which BpProgressThread spreads its progress.
	 */
	private final int bpTestBpTime = 30;// 测量血压时间

	private BpProgressThread mBpProgressThread = null;
	private BpDrawLineThread mBpDrawLineThread = null;
	/**
	 * Time of the last back press that did not force an exit; a second press within 2000 ms forces
	 * one.
	 */
	private long mExitTime;
	private String mXMParam = "";// 舒张压|收缩压|脉率
	private String mWaveBuf = "";
	private byte mReturndata = (byte) 0xFF;// 无效
	/**
	 * Set by finishActivity; the handler, btStateCallback and showDialog check it so that nothing
	 * reacts while the screen is closing.
	 */
	private boolean isExitActivity = false;
	private Member member = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_blueconnect);
		// Keeps the screen on for the whole measurement, which can last well over a minute.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DebugUtil.printInfo("@thirdId:" + thirdId);
		// thirdId is inherited; when it is empty the activity ends with code 1016 and none of the
		// Bluetooth setup runs.
		if (StringUtils.isEmpty(thirdId)) {
			failFinishActivity(1016, "验证商户用户信息失败", null);
		} else {

			// Stores BLE support in a static field of BluetoothState before the API object is
			// created.
			BluetoothState.mDevicesIsSupportBle = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
			// The activity is both the context and the callback receiver for every Bluetooth state
			// and data event.
			mBluetoothOperationAPI = new BluetoothOperationAPI(this, this);
			mHealthDataAnalysis = new HealthDataAnalysis();

			if (mHealthDataAnalysis != null)
				mHealthDataAnalysis.HDA_Open();

			BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (bluetoothAdapter != null) {
				if (!bluetoothAdapter.isEnabled()) {
					// BluetoothAdapter.enable() returns before the radio is on, so the first scan
					// or connection may start while the adapter is still switching on.
					bluetoothAdapter.enable();
				}
			}

			if (getIntent() != null && getIntent().getExtras() != null) {
				// The member must arrive as a Serializable "memberinfo" extra; its height, weight,
				// age, sex, thirdName and thirdId are used later for the packet and the upload.
				if (getIntent().hasExtra("memberinfo")) {
					member = (Member) getIntent().getSerializableExtra(
							"memberinfo");
				} else {
					failFinishActivity(ErrorCode.ERROR_CODE_PARAM_NULL, "用户信息参数对象为空", null);
				}
			}

			if (member == null) {
				failFinishActivity(ErrorCode.ERROR_CODE_PARAM_NULL, "用户信息参数对象为空", null);
			}

			// The views must exist before autoOperateFirst, because starting a scan or connection
			// changes the progress bar mode and the images.
			initView();
			initTestBpPulse();
			autoOperateFirst();
		}
	}

	/**
	 * Every exit uses RESULT_CANCELED; the caller tells the outcomes apart by extra. With
	 * reportjson it is passed on alone, otherwise errorjson holds code and message, e.g. (1016,
	 * msg, null) gives {"code":1016,"message":msg}.
	 */
	private void failFinishActivity(int resultCode, String msg, String reportjson) {
		Intent data = new Intent();
		if (StringUtils.isEmpty(reportjson)) {
			Map<String, Object> rMap = new HashMap<String, Object>();
			rMap.put("code", resultCode);
			rMap.put("message", msg);

			data.putExtra("errorjson", new JSONObject(rMap).toString());
		} else {
			data.putExtra("reportjson", reportjson);
		}
		setResult(RESULT_CANCELED, data);
		finish();
	}

	private void initView() {
		mConnectingAnim = AnimationUtils.loadAnimation(this, R.anim.blue_connecting);
		mConnectingAnim.setInterpolator(new LinearInterpolator());
		mGifImage = (ImageView) findViewById(R.id.blue_connect_bg);
		mGifImage.setBackgroundResource(R.drawable.blue_unconntected);
		mGifImage.clearAnimation();
		mIconImage = (ImageView) findViewById(R.id.blue_icon);
		mIconImage.setVisibility(View.GONE);
		mProgressBar = (HoloCircularProgressBar) findViewById(R.id.blue_test_progressbar);
		mProgressBar.setProgress(0f);
		findViewById(R.id.blue_test_switch).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DebugUtil.printInfo("nimos:" + "|isConnectedSuccess:"
								+ isConnectedSuccess + "|mIsScanBlue:"
								+ mIsScanBlue + "|isCheckStarted:"
								+ isCheckStarted);
						// The switch button has four cases: idle and not scanning starts a fresh
						// connection; scanning disconnects and stops; connected and measuring asks
						// for confirmation before stopping; connected and idle resets the buffers
						// and restarts through the handler.
						if (!isConnectedSuccess) {
							if (!mIsScanBlue) {// 还断开连接，需要连接
								initTestBpPulse();
								toConnect();// 连接，进行测量
							} else {// 正在连接，取消连接
								ProgressUtils.closeYesNoDialog();
								mBluetoothOperationAPI.toDisconnected();
								TestFinishView(true);// 停止测量
							}
						} else if (isConnectedSuccess && isCheckStarted) {// 连接成功，停止测量
							ProgressUtils.closeYesNoDialog();
							ProgressUtils.showYesNoDialog(
									BlueConnectActivity.this, "",
									"正在检测，是否确定要停止？",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ProgressUtils.closeYesNoDialog();
											TestFinishView(true);
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ProgressUtils.closeYesNoDialog();
										}
									});
						} else if (isConnectedSuccess && !isCheckStarted) {// 连接成功，开始测量
							initTestBpPulse();
							sendMessage(Handler_Msg_What_Connect_Success_Send_Cmd, "开始连接设备成功败，开始测量", 0);
						}
					}
				});
		mProgressBar.setMode(HoloCircularProgressBar.CheckStyle.START);

		mDrawView = (DrawView) findViewById(R.id.blue_test_drawview);
		// DrawView has its own surface holder; putting it on top with a translucent format draws
		// the wave over the layout with a clear background.
		mDrawView.setZOrderOnTop(true);
		mDrawView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		mDrawView.setLineColor(getResources().getColor(R.color.wave_color));
		mDrawView.setLineWidth(getResources().getDimensionPixelSize(
				R.dimen.wave_width));
	}

	/**
	 * Returns to the pressure phase and zeroes both buffers, so samples from an earlier run cannot
	 * end up in the next packet.
	 */
	private void initTestBpPulse() {
		bpIsRunProgress = false;
		isTestBpAndPulse = true;
		HbCmdStart = 0;

		spBpPulse = 0;
		dpBpPulse = 0;
		mpBpPulse = 0;
		prBpPulse = 0;
		bpPulseDataCount = 0;
		bpPulseDataCountBck = 0;
		for (int i = 0; i < bpPulseData.length; i++) {
			bpPulseData[i] = 0;
			bpPulsePressureData[i] = 0;
		}
		bpPulseDataIsCache = false;
		bpPulsePressureValue = 80;
	}

	private void playSound(int id) {
		// Sounds play only when voice prompts are enabled, and any earlier player is stopped and
		// released first.
		if (SDKTool.getVoicePromptState(BlueConnectActivity.this)) {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
			// MediaPlayer.create returns null when the resource cannot be prepared, which is why
			// the result is checked before start.
			mMediaPlayer = MediaPlayer.create(BlueConnectActivity.this, id);
			if (mMediaPlayer != null) {
				if (!mMediaPlayer.isPlaying()) {
					mMediaPlayer.start();
				}
			}

		}
	}

	/**
	 * Only stops playback; the player is released by the next playSound or by onDestroy.
	 */
	private void stopMusic() {
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * flag false ends with the exit code and an errorjson; flag true ends with the success code
	 * and passes reportjson on, or an errorjson when it is null. Both worker threads are cancelled
	 * first so they stop posting progress and wave points.
	 */
	private void finishActivity(boolean flag, String reportjson) {
		isExitActivity = true;
		// onDestroy drops the API, and an upload that returns after it still finishes here.
		if (mBluetoothOperationAPI != null)
			mBluetoothOperationAPI.toDisconnected();
		if (mHealthDataAnalysis != null) {
			mHealthDataAnalysis.HDA_Close();
		}

		if (mBpDrawLineThread != null) {
			mBpDrawLineThread.cancel();
		}
		if (mBpProgressThread != null) {
			mBpProgressThread.cancel();
			mBpProgressThread = null;
		}
		DebugUtil.printInfo("finishActivity:" + flag);
		if (flag == false) {
			failFinishActivity(ErrorCode.ERROR_CODE_OP_EXIT_CHECK_ERROR, "退出检测", null);
		} else {
			failFinishActivity(ErrorCode.ERROR_CODE_UPLOAD_SUCCESS, "检测结束", reportjson);
		}
	}

	@Override
	protected void initTitleBar(TitleBar titleBar) {
		titleBar.setCenterTitle("一键检测");
		titleBar.setLeftImageButton(R.drawable.transparent, R.drawable.title_back, 0,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Leaving is refused while the upload runs, because the report would
						// otherwise be lost.
						if (isInUploadData) {
							showPrompt("正在获取检测报告,请稍后！");
						} else {
							finishActivity(false, null);
						}
					}
				});
	}

	/**
	 * Resets the scan attempt count. A stored device string leads straight to a connection
	 * attempt; an empty one leads to a scan.
	 */
	private void autoOperateFirst() {
		mScanBlueCount = 0;
		ProgressUtils.closeYesNoDialog();
		String mMacName = readCurrentMacAddr(MAC);
		if (mMacName != null && mMacName != "") {
			setCurrentAvailableMac(mMacName);
			toConnect();
		} else {
			toBluetoothScan();
		}
	}

	/**
	 * mIsScanBlue blocks overlapping scans until btStateCallback reports the scan as finished;
	 * each scan that starts adds one to mScanBlueCount.
	 */
	private void toBluetoothScan() {
		if (!mIsScanBlue) {
			mIsScanBlue = true;
			mScanBlueCount++;
			startConnectView();
			mBluetoothOperationAPI.scanBTDevice();
		}
	}

	/**
	 * isConnected returning non-zero means the link already exists, so measuring starts at once;
	 * otherwise a connection is requested and its result comes back through btStateCallback. A
	 * string with no address part leads to a new scan.
	 */
	private void toConnect() {
		String mMac = getMacAddress(getCurrentAvailableMac());
		if (mMac != null && mMac != "") {// 确定存在可用连接蓝牙，去连接
			if (mBluetoothOperationAPI.isConnected(mMac) != 0) {
				blueConnectSuccessView();
				playSound(R.raw.speak_start);
				SendCmd();
			} else {
				startConnectView();
				// The full device string is stored, not the extracted address, so autoOperateFirst
				// can give it back to getMacAddress next time.
				writeCurrentMacAddr(MAC, getCurrentAvailableMac());
				mBluetoothOperationAPI.connection(mMac);
			}
		} else {
			// 再次搜索
			toBluetoothScan();
		}
	}

	/**
	 * In the pressure phase the start command carries 0; in the pulse phase it carries
	 * bpPulsePressureValue, 80 after initTestBpPulse.
	 */
	private void SendCmd() {
		int param = 0;
		if (HbCmdStart == 1) {
			param = bpPulsePressureValue;
		}
		mBluetoothOperationAPI.sendStartCmd(HbCmdStart, param);
		mDrawView.drawStart();
		isCheckStarted = true;
	}

	private String getCurrentAvailableMac() {
		return mCurrentAvailableMac;
	}

	private void setCurrentAvailableMac(String mCurrentAvailableMac) {
		this.mCurrentAvailableMac = mCurrentAvailableMac;
	}

	private void writeCurrentMacAddr(String key, String vaule) {
		SharedPreferences settings = getSharedPreferences(
				"last_bluetooth_mac_address_new", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, vaule);
		// commit writes synchronously, so the stored string is on disk before the connection
		// attempt starts.
		editor.commit();
	}

	private String readCurrentMacAddr(String key) {
		SharedPreferences settings = getSharedPreferences(
				"last_bluetooth_mac_address_new", MODE_PRIVATE);
		return settings == null ? "" : settings.getString(key, "");
	}

	/**
	 * Only a string with exactly one "#" gives an address: "A#B" gives "B", while "A" and "A#B#C"
	 * give "", which makes toConnect scan.
	 */
	private String getMacAddress(String nameAdd) {
		String s = "";
		if (nameAdd != null && nameAdd != "") {
			String[] temp = nameAdd.split("#");
			s = temp.length == 2 ? temp[1] : "";
		}
		return s;
	}

	private void startConnectView() {
		mProgressBar.setMode(HoloCircularProgressBar.CheckStyle.CONNECT);
		mGifImage.setBackgroundResource(R.drawable.blue_connecting);
		mIconImage.setVisibility(View.VISIBLE);
		mGifImage.startAnimation(mConnectingAnim);
	}

	private void blueConnectSuccessView() {
		mProgressBar.setMode(HoloCircularProgressBar.CheckStyle.SUCCESS);
		mGifImage.setBackgroundResource(R.drawable.blue_connected);
		mIconImage.setVisibility(View.GONE);
		mGifImage.clearAnimation();
	}

	/**
	 * Stops both worker threads and the wave, sets the failed look and, when asked, shows the
	 * retry dialog.
	 */
	private void blueConnectLostView(boolean showRetryDialog) {
		if (mBpDrawLineThread != null) {
			mBpDrawLineThread.cancel();
		}
		if (mBpProgressThread != null) {
			mBpProgressThread.cancel();
			mBpProgressThread = null;
		}
		mDrawView.drawStop();
		mProgressBar.setMode(HoloCircularProgressBar.CheckStyle.FAILED);
		mGifImage.setBackgroundResource(R.drawable.blue_unconntected);
		mIconImage.setVisibility(View.GONE);
		mGifImage.clearAnimation();
		if (showRetryDialog)
			showDialog(getString(R.string.connect_false));
	}

	/**
	 * Used by onPause and device errors. The stop command carries 11, and the bar is not switched
	 * to STOP while uploading or exiting, so the state on screen stays as it is.
	 */
	private void stopTest() {
		if (mBpDrawLineThread != null) {
			mBpDrawLineThread.cancel();
		}
		if (mBpProgressThread != null) {
			mBpProgressThread.cancel();
			mBpProgressThread = null;
		}

		isCheckStarted = false;
		if (!isInUploadData && !isExitActivity)
			mProgressBar.setMode(HoloCircularProgressBar.CheckStyle.STOP);
		mBluetoothOperationAPI
				.sendStopCmd(11);
		mDrawView.drawStop();
		stopMusic();
	}

	// 血压测量完成
	private void TestFinishView(boolean changemode) {
		try {
			if (mBpDrawLineThread != null) {
				mBpDrawLineThread.cancel();
			}

			if (mBpProgressThread != null) {
				mBpProgressThread.cancel();
				mBpProgressThread = null;
				bpIsRunProgress = false;
			}

			isCheckStarted = false;
			if (changemode) {
				mProgressBar.setMode(HoloCircularProgressBar.CheckStyle.STOP);
			}
			playSound(R.raw.speak_end);
			mDrawView.drawStop();
			mBluetoothOperationAPI
					.sendStopCmd(11);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retry dialog; confirming resets the buffers and starts over from autoOperateFirst, with the
	 * scan count reset to zero.
	 */
	private void showDialog(String message) {
		if (isExitActivity)
			return;
		ProgressUtils.closeYesNoDialog();
		ProgressUtils.showYesNoDialog(BlueConnectActivity.this, "", message,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ProgressUtils.closeYesNoDialog();
						initTestBpPulse();
						autoOperateFirst();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ProgressUtils.closeYesNoDialog();
					}
				});
	}

	private final int Handler_Msg_What_Toast_Message = 0;
	private final int Handler_Msg_What_Connect_Success_Send_Cmd = 1;
	private final int Handler_Msg_What_Connect_Faile_Bluetooth_Scan = 2;
	private final int Handler_Msg_What_Scan_Finshed_Connect_Bluetooth = 3;
	private final int Handler_Msg_What_Connect_Lost = 4;
	private final int Handler_Msg_What_Scan_Finshed_Not_Bluetooth = 5;
	private final int Handler_Msg_What_Start_Test_SpO2 = 6;
	private final int Handler_Msg_What_Set_Progress = 7;
	private final int Handler_Msg_What_Device_Error_Stop_Test = 8;
	private final int Handler_Msg_What_Finish_Activity = 9;
	private final int Handler_Msg_What_Unclip_Finger = 10; // 放开手指
	private final int Handler_Msg_What_Squeeze_Finger = 11;
	private final int Handler_Msg_What_ABnormal_Wave_Warn = 12;
	private final int Handler_Msg_What_ABnormal_Wave_Error = 13;
	private final int Handler_Msg_What_Test_BP_Finish = 14;
	private final int Handler_Msg_What_Test_Pulse_Finish = 15;
	private final int Handler_Msg_What_Test_Ecg_Finish = 16;

	// 在UI线程中处理蓝牙回调及测量线程发出的消息
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages still queued when an upload starts or the screen closes are dropped here.
			if (isInUploadData || isExitActivity)
				return;
			switch (msg.what) {
			case Handler_Msg_What_Toast_Message:
				showPrompt(msg.getData().getString("strMeg"));
				break;
			case Handler_Msg_What_Connect_Success_Send_Cmd:
				blueConnectSuccessView();
				playSound(R.raw.speak_start);
				SendCmd();
				break;
			case Handler_Msg_What_Connect_Faile_Bluetooth_Scan:
				// Each scan increments mScanBlueCount, so after the third failed scan the counter
				// resets and the retry dialog appears instead of another scan.
				if (mScanBlueCount > 2) {
					mScanBlueCount = 0;
					blueConnectLostView(true);
					break;
				}
				toBluetoothScan();
				break;
			case Handler_Msg_What_Scan_Finshed_Connect_Bluetooth:
				toConnect();
				break;
			case Handler_Msg_What_Connect_Lost:
				blueConnectLostView(true);
				break;
			case Handler_Msg_What_Scan_Finshed_Not_Bluetooth:
				blueConnectLostView(true);
				break;
			case Handler_Msg_What_Set_Progress:
				// Progress is read from the shared bpProgress, not from the message, and the bar
				// only moves forward by more than 0.005. With the bar at 0.50, bpProgress 50
				// changes nothing and 51 sets 0.51.
				float mStep = bpProgress;
				if (mStep >= 0.0f && mStep <= 100.0f
						&& mStep / 100.0f - mProgressBar.getProgress() > 0.005f) {
					mProgressBar.setProgress(mStep / 100.0f);
				}
				break;
			case Handler_Msg_What_Device_Error_Stop_Test:
				// The dialog comes before stopTest, so the user is asked to retry as the device is
				// told to stop.
				showDialog(msg.getData().getString("strMeg"));
				stopTest();
				break;
			case Handler_Msg_What_Finish_Activity:
				finish();
				break;
			case Handler_Msg_What_Test_Pulse_Finish:
				saveBpPAndPulseData(msg.getData().getString("strMeg"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every message carries its text under "strMeg"; a delay of 0 or less posts it at once.
	 */
	private void sendMessage(int msgWhat, String strMeg, int delayedTime) {
		Message msg = new Message();
		msg.what = msgWhat;
		Bundle bundle = new Bundle();
		bundle.putString("strMeg", strMeg);
		msg.setData(bundle);
		if (delayedTime > 0) {
			mHandler.sendMessageDelayed(msg, delayedTime);
		} else {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onPause() {
		// Any pause, including the screen turning off, ends a running measurement.
		if (mBluetoothOperationAPI != null) {
			stopTest();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mBluetoothOperationAPI != null) {
			// Detaching the callback stops the library from calling into this activity after it is
			// destroyed.
			mBluetoothOperationAPI.setBluetoothStateCallback(null);
			mBluetoothOperationAPI = null;
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// The window goes with the screen, so an upload returning later must find no dialog to dismiss.
		ProgressUtils.closeLoadingDialog();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FLAG_TO_AVERAGE_DIALOG:
			finishActivity(true, null);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A first press, or one more than 2000 ms after the last, only shows a hint, except when
		// connected and idle, where it exits. A second press within 2000 ms, e.g. at t and t+1500,
		// stops any test and exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - mExitTime > 2000) {
				if (!isConnectedSuccess) {
					Toast.makeText(this,
							getString(R.string.xm_app_to_disconnect_cotent),
							Toast.LENGTH_SHORT).show();
				} else {
					if (isCheckStarted) {
						Toast.makeText(this,
								getString(R.string.request_to_cancel),
								Toast.LENGTH_SHORT).show();
					} else {
						finishActivity(false, null);
					}
				}
				mExitTime = System.currentTimeMillis();
			} else {
				if (isCheckStarted) {
					isCheckStarted = false;
					mBluetoothOperationAPI
							.sendStopCmd(11);
					mDrawView.drawStop();
					stopMusic();
				}
				finishActivity(false, null);
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void showPrompt(String msg) {
		Toast.makeText(BlueConnectActivity.this, msg,
				Toast.LENGTH_SHORT).show();
	}

	private void showTiShi(String content) {
		// Shown only while the stored "mDialogShowConfig" flag is true; the button clears it for
		// good, and the dialog closes itself after 5000 ms.
		if (SharedPreferencesManager.readKeyVaule(this, "mDialogShowConfig")) {
			ProgressUtils
					.showAboutDialogHasButton(
							BlueConnectActivity.this,
							getText(R.string.xm_dialog_title).toString(),
							content,
							"下次不再提醒",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									SharedPreferencesManager.writeKeyVaule(
											BlueConnectActivity.this,
											"mDialogShowConfig", false);
									ProgressUtils.closeAboutDialog();
								}
							});
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ProgressUtils.closeAboutDialog();
				}
			}, 5000);

		}
	}

	/**
	 * The upload failed or there was no network, so the values measured so far go out as
	 * reportjson next to the failure code.
	 */
	private void faultHandle() {
		isInUploadData = false;
		showPrompt(getText(R.string.xm_data_upload_error_timeout).toString());
		Map<String, Object> failJson = new HashMap<String, Object>();
		failJson.put("myDP", dpBpPulse);
		failJson.put("mySP", spBpPulse);
		failJson.put("myPR", prBpPulse);
		failJson.put("code", ErrorCode.ERROR_CODE_NET_UPLOAD_REPORT_ERROR);
		failJson.put("message", "上传报告失败");
		finishActivity(true, new JSONObject(failJson).toString());
	}

	@Override
	public void btStateCallback(int state, Map<Object, Object> dataMap) {
		if (isInUploadData || isExitActivity)
			return;
		switch (state) {
		case BluetoothState.UI_BT_CONNECT_STARTING:
			DebugUtil.printInfo("btStateCallback UI_BT_CONNECT_STARTING 开始连接蓝牙");
			break;
		case BluetoothState.UI_BT_CONNECT_SUCCESS:
			DebugUtil.printInfo("btStateCallback UI_BT_CONNECT_SUCCESS 连接成功");
			isConnectedSuccess = true;
			// Stores the connected device's name for the upload before measuring starts.
			writeCurrentMacAddr(DEVICE_CODE, (String) dataMap.get("DeviceName"));
			// 连接成功开始发指令
			sendMessage(Handler_Msg_What_Connect_Success_Send_Cmd,
					"开始连接设备成功，开始测量", 0);
			break;
		case BluetoothState.UI_BT_CONNECT_FAILE:// 反复连接都失败
			DebugUtil.printInfo("btStateCallback UI_BT_CONNECT_FAILE 连接失败");
			isConnectedSuccess = false;
			sendMessage(Handler_Msg_What_Connect_Faile_Bluetooth_Scan,
					"开始连接设备失败", 0);
			break;
		case BluetoothState.UI_BT_CONNECT_LOST:
			DebugUtil.printInfo("btStateCallback UI_BT_CONNECT_LOST 连接丢失，当前连接设备已断开");
			sendMessage(Handler_Msg_What_Connect_Lost, "设备断开连接", 0);
			isConnectedSuccess = false;
			break;
		case BluetoothState.UI_BT_SEARCH_FINSHED:
			DebugUtil.printInfo("btStateCallback UI_BT_SEARCH_FINSHED 扫描蓝牙完成");
			String[] mDevice = mBluetoothOperationAPI.getNewSearchDevices();
			if (mDevice != null && mDevice.length > 0) {
				// Only the first device found is used; mIsScanBlue is cleared on both outcomes so
				// a later scan can start.
				setCurrentAvailableMac(mDevice[0]);
				sendMessage(Handler_Msg_What_Scan_Finshed_Connect_Bluetooth,
						"扫描设备完成，开始连接设备", 0);
			} else {
				sendMessage(Handler_Msg_What_Scan_Finshed_Not_Bluetooth,
						"扫描设备失败，请打开设备，然后再次开始", 0);
				isConnectedSuccess = false;
			}
			mIsScanBlue = false;
			break;
		}
	}

	@Override
	public void notifyUICallback(int event, int param, byte[] data) {
		if (isInUploadData)
			return;
		switch (event) {
		case 0:
			HBResponeCmd(param, data);
			break;
		case 9:
			HBEventHPError(param, data);
			break;
		case 1:
			doWithBPData(data);
			break;
		case 2:
			doWithPulseData(data);
			break;
		}
	}

	private void HBResponeCmd(int param, byte[] data) {
		switch (param) {
		case 0:
			// Only command response 0 is handled, and it only shows the one-time tip dialog.
			if (isTestBpAndPulse) {
				showTiShi(getString(R.string.xm_new_check_start_tishi));
			}
			break;
		}
	}

	/**
	 * Each known device error parameter becomes a string resource message for the handler, which
	 * shows the retry dialog and stops the test; other values are ignored.
	 */
	private void HBEventHPError(int param, byte[] data) {
		switch (param) {
		case 4:
			sendMessage(Handler_Msg_What_Device_Error_Stop_Test,
					getString(R.string.press_timeout), 0);
			break;
		case 3:
			sendMessage(Handler_Msg_What_Device_Error_Stop_Test,
					getString(R.string.qiya_error), 0);
			break;
		case 5:
			sendMessage(Handler_Msg_What_Device_Error_Stop_Test,
					getString(R.string.cal_false), 0);
			break;
		case 2:
			sendMessage(Handler_Msg_What_Device_Error_Stop_Test,
					getString(R.string.body_move), 0);
			break;
		case 16:
			sendMessage(Handler_Msg_What_Device_Error_Stop_Test,
					getString(R.string.power_low), 0);
			break;
		}
	}

	private void doWithBPData(byte[] data) {
		// 解析上半部分血压数据
		if (data == null || data.length != 7)
			return;
		// Values arrive low byte first: data[0]=0x78 with data[1]=0x00 gives 120. The pulse rate
		// is the unsigned last byte.
		spBpPulse = toBytesToShort(data[1], data[0]);
		dpBpPulse = toBytesToShort(data[3], data[2]);
		mpBpPulse = toBytesToShort(data[5], data[4]);
		prBpPulse = (short) (data[6] & 0xFF);
		// In pressure-and-pulse mode the result starts the second phase: buffers cleared, progress
		// fixed at 50, caching on and a new start command with phase 1.
		if (isTestBpAndPulse) {
			bpPulseDataCount = 0;
			bpPulseDataCountBck = 0;
			for (int i = 0; i < bpPulseData.length; i++) {
				bpPulseData[i] = 0;
				bpPulsePressureData[i] = 0;
			}
			bpProgress = 50;
			if (mBpProgressThread != null) {
				mBpProgressThread.cancel();
				mBpProgressThread = null;
			}
			sendMessage(Handler_Msg_What_Set_Progress, "心脉测量进度："
					+ bpProgress + "%", 0);
			bpPulseDataIsCache = true;
			HbCmdStart = 1;
			SendCmd();
			// The synthetic wave fills the screen until the first real pulse packet cancels it, or
			// for at most 30 seconds.
			if (mBpDrawLineThread == null || !mBpDrawLineThread.isAlive()) {
				mBpDrawLineThread = new BpDrawLineThread();// //里面有sleep线程
				mBpDrawLineThread.start();
			}
		} else {
			if (mBpProgressThread != null) {
				mBpProgressThread.cancel();
				mBpProgressThread = null;
			}
			// In a pressure-only test the result ends the measurement at 100 percent.
			bpProgress = 100;
			sendMessage(Handler_Msg_What_Set_Progress, "血压测量完成进度：" + bpProgress
					+ "%", 0);
			TestFinishView(false);
			sendMessage(Handler_Msg_What_Test_BP_Finish, "血压测量完成", 0);
		}
	}

	/**
	 * 生成血压脉率报告，并上传至服务器预加详细数据，测量波表完成。
	 */
	private void doWithPulseData(byte[] data) {
		// Each packet holds five little-endian samples in bytes 0 to 9 and the cuff pressure in
		// byte 10; byte 11 is read but not used.
		if (data == null || data.length != 12)
			return;
		short[] d = new short[5];
		d[0] = toBytesToShort(data[1], data[0]);
		d[1] = toBytesToShort(data[3], data[2]);
		d[2] = toBytesToShort(data[5], data[4]);
		d[3] = toBytesToShort(data[7], data[6]);
		d[4] = toBytesToShort(data[9], data[8]);
		byte pressure = data[10];
		byte b = data[11];

		for (int i = 0; i < 5; i++) {
			// Samples are drawn in both phases, but are stored only in the pulse phase.
			DrawView.addBpPulsePoint(d[i]);
		}

		if (bpPulseDataIsCache && isTestBpAndPulse) {
			// 缓存脉搏波数据，每460个点更新一次进度
			if (mBpDrawLineThread != null) {
				mBpDrawLineThread.cancel();
			}
			for (int i = 0; i < 5; i++) {
				// Progress is updated once more than 460 samples have arrived since the last
				// update, as count*50/23040+50 in integer math: 461 gives 50 and 11520 gives 75.
				if (bpPulseDataCount - bpPulseDataCountBck > 460) {
					bpPulseDataCountBck = bpPulseDataCount;
					bpProgress = bpPulseDataCount * 50 / bpPulseDataLength + 50;
					if (bpProgress <= 100) {
						sendMessage(Handler_Msg_What_Set_Progress, "心脉测量进度："
								+ bpProgress + "%", 0);
					}
				}
				// The count keeps growing past the buffer end, but samples beyond it are not
				// stored.
				if (bpPulseDataCount < bpPulseData.length) {// //防止越界
					bpPulseData[bpPulseDataCount] = d[i];
					bpPulsePressureData[bpPulseDataCount] = pressure;
				}
				++bpPulseDataCount;
				// pulsePrelum is called at 7680 and 15360 samples, one third and two thirds of the
				// buffer.
				if (bpPulseDataCount == 7680) {
					mBluetoothOperationAPI.pulsePrelum();
				}
				if (bpPulseDataCount == 15360) {
					System.out.println("cj--2----HB_CMD_Start_Pulse");
					mBluetoothOperationAPI.pulsePrelum();
				}
				// The end is reached exactly at 23040 samples; the method returns here and skips
				// the rest of the packet.
				if (bpPulseDataCount == bpPulseDataLength) {
					TestFinishView(false);
					bpProgress = 100;
					sendMessage(Handler_Msg_What_Set_Progress, "心脉测量进度："
							+ bpProgress + "%", 0);
					// 在数据全部结束后执行一次分析
					if (mHealthDataAnalysis != null) {
						int mSex = 0;
						int mAge = 0;
						int mHeight = 0;
						int mWeight = 0;
						String mName = "";
						String mID = "";
						int frequency = 512;// 采样频率
						int sample = 12;
						if (member != null) {
							// Sex, age, height and weight must be decimal strings; Integer.valueOf
							// throws NumberFormatException on anything else.
							mSex = Integer.valueOf(member.sex);
							mAge = Integer.valueOf(member.age);
							mHeight = Integer.valueOf(member.height);
							mWeight = Integer.valueOf(member.weight);
							mName = member.thirdName;
							mID = member.thirdId;
							DebugUtil.printInfo("mSex:" + mSex + "|mAge:" + mAge
									+ "|mHeight:" + mHeight + "|mWeight"
									+ mWeight);
						} else {
							sendMessage(Handler_Msg_What_Device_Error_Stop_Test,
									"用户信息不完善", 0);
							return;
						}
						byte[] mBuf = null;
						byte[] mIdBytes = null;
						byte[] mNameBytes = null;
						try {
							// Id and name are sent as GB2312 bytes; when the charset is missing
							// they stay null.
							mIdBytes = mID.getBytes("gb2312");
							mNameBytes = mName.getBytes("gb2312");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// The packet always covers the full buffer length, with the pressure
						// readings from the first phase, sampling 512 and sample 12.
						mBuf = mHealthDataAnalysis.HDA_MakeRawDatapacket(
								bpPulseData, bpPulsePressureData,
								bpPulseData.length, mIdBytes, mNameBytes, mHeight,
								mWeight, mAge, mSex, spBpPulse, dpBpPulse,
								prBpPulse, frequency, sample, new byte[0], 0);

						// The hex text goes to the handler, and the upload starts from the UI
						// thread.
						sendMessage(Handler_Msg_What_Test_Pulse_Finish,
								bytesToHexString(mBuf), 0);
					}
					return;
				}
			}
		} else if (!bpIsRunProgress) {// 开始血压测量进度条
			bpIsRunProgress = true;
			mBpProgressThread = new BpProgressThread();
			mBpProgressThread.start();
		}
	}

	/**
	 * Two lower-case hex digits per byte, e.g. {0x0A, (byte)0xFF} gives "0aff"; null or empty
	 * input gives null, not "".
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * A space follows every value, including the last; null or empty input gives null.
	 */
	public static String shortArrayToString(short[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			stringBuilder.append(src[i]);
			stringBuilder.append(" ");
		}
		return stringBuilder.toString();
	}

	/**
	 * Joins three unsigned bytes, high first: H=0x01, M=0x02, L=0x03 gives 0x010203 = 66051.
	 */
	public static int toBytesToInt(byte H, byte M, byte L) {
		int rValue = 0;
		int il, im, ih;

		il = L;
		im = M;
		ih = H;

		il &= 0xFF;
		im &= 0xFF;
		ih &= 0xFF;

		im = im << 8;
		ih = ih << 16;

		rValue = il + im + ih;
		return rValue;
	}

	public static String intArrayToString(int[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			stringBuilder.append(src[i]);
			stringBuilder.append(" ");
		}
		return stringBuilder.toString();
	}

	/**
	 * The high byte is H and the low byte is L; the result is signed, so H=0xFF, L=0xFE gives -2.
	 */
	public static short toBytesToShort(byte H, byte L) {
		short rValue = 0;
		short il, ih;

		il = L;
		ih = H;
		il &= 0xFF;
		ih &= 0xFF;
		ih = (short) (ih << 8);
		rValue = (short) (il | ih);
		return rValue;
	}

	private void saveBpPAndPulseData(String buf) {
		// With no network it goes straight to faultHandle; otherwise isInUploadData silences the
		// handler and callbacks until the task returns.
		if (NetWorkHelper.isNetworkAvailable(this)) {
			ProgressUtils.showLoadingDialog(this);
			isInUploadData = true;
			mXMParam = dpBpPulse + "|" + spBpPulse + "|" + prBpPulse;
			mWaveBuf = buf;
			// The task reads arguments by position: params "dp|sp|pr", wave hex, height, weight,
			// age, "male" when sex is "1" else "female", and the stored device name.
			new GetPhyExamReport().execute(mXMParam, mWaveBuf, member.height, member.weight, member.age, member.sex.equals("1") ? "male" : "female", readCurrentMacAddr(DEVICE_CODE));
		} else {
			faultHandle();
		}
	}

	/**
	 * 血压51%-99% 画波
	 */
	class BpDrawLineThread extends Thread {
		private int mDrawX = 0;
		private int mDrawH = 0;// 震幅
		private long start = 0;
		private long end = 0;
		private final int mMiddleLine = 1600;// 波形居中--mMiddleLine
		private boolean bpIsDrawLine = true;

		public BpDrawLineThread() {
			start = 0;
			end = 0;
			mDrawX = 0;
			mDrawH = 300;
			bpIsDrawLine = true;
		}

		@Override
		public void run() {
			start = System.currentTimeMillis();
			while (bpIsDrawLine) {
				end = System.currentTimeMillis();
				if ((end - start) > 30000)
					break;

				DrawView
						.addBpPulsePoint((int) (mDrawH * (1 + Math
								.sin(mDrawX * Math.PI / 180))) + mMiddleLine);
				++mDrawX;
				if (mDrawX % 50 == 49) {

					mDrawH++;
				}

				try {
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void cancel() {
			bpIsDrawLine = false;
		}
	}

	/**
	 * 处理两个过场,1、进度从0到50%（状态泵泻）
	 */
	class BpProgressThread extends Thread {
		private int sleepTime = 500;
		private float progress = 0.0f;
		private float progressStep = 0.0f;
		private boolean isRunProgress = true;

		public BpProgressThread() {
			sleepTime = 500;
			progress = 0.0f;
			progressStep = 0.0f;
			bpProgress = 0;
			isRunProgress = true;
		}

		@Override
		public void run() {
			if (isTestBpAndPulse)
				progressStep = sleepTime * 50.0f / (bpTestBpTime * 1000);
			else
				progressStep = sleepTime * 100.0f / (bpTestBpTime * 1000);
			while (isRunProgress) {
				progress = progress + progressStep;
				bpProgress = (int) progress;
				if (isTestBpAndPulse) {
					if (bpProgress >= 50) {
						bpProgress = 50;
						isRunProgress = false;
					}
				} else {
					if (bpProgress >= 100) {
						bpProgress = 100;
						isRunProgress = false;
					}
				}

				sendMessage(Handler_Msg_What_Set_Progress, "血压测试进度bpProgress="
						+ bpProgress + "%", 0);
				try {
					sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void cancel() {
			isRunProgress = false;
		}
	}

	// 上传检测数据并获取检测报告
	class GetPhyExamReport extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... str) {
			return PhyExamManager.getInstance().saveReport(str[0], str[1],
					str[2], str[3], str[4], str[5], str[6]);
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				ProgressUtils.closeLoadingDialog();
				finishActivity(true, response);
			} else {
				ProgressUtils.closeLoadingDialog();
				faultHandle();
			}
		}
	}
}
