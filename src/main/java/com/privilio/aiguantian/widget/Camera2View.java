/*
 * Shows a camera preview in a TextureView through the Camera2 API and copies each frame's luma
 * plane into a shared array. open() only registers the surface listener. When the surface becomes
 * available, openCamera checks the camera's characteristics, creates a YUV ImageReader and asks
 * for the device. onOpened then builds the preview session, and onConfigured starts the repeating
 * request. While auto exposure is off, a runnable that posts itself every 20 ms averages the
 * latest luma frame in native code about once a second and adjusts exposure time and ISO. A
 * one-time exposure-limit test is stored in shared preferences, focus is set by hand, and
 * closeCamera waits for any exposure calculation in progress before it releases the session,
 * device and reader.
 */
package com.privilio.aiguantian.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;

import com.privilio.aiguantian.myandroidbitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//camera2预览部件

@TargetApi(21)

public class Camera2View extends TextureView {
	private static final String TAG = "Camera2View";


	/**
	 * Serves both as the camera ID string (0 becomes "0") and as the JPEG orientation choice: 0
	 * gives 90, anything else gives 270.
	 */
	private int mCameraType = 0;
	private int mTakeType = 0;     // 0标识拍照， 1标识连拍
	private String mPhotoPath;

	private Context mContext;
	/**
	 * Set only after both the YUV and the SurfaceTexture output lists contain exactly 1920x1080;
	 * while it is null, configureTransform does nothing.
	 */
	private Size mPreViewSize;
	private CameraDevice mCameraDevice;
	private CameraCaptureSession mCameraSession;
	//获取预览以及拍摄的数据

	private ImageReader mImageReader;
	/**
	 * One builder shared by the preview, refreshaemode, calandsetiso, startShooting and the focus
	 * runnable, so each repeating request carries every setting written to it so far.
	 */
	private CaptureRequest.Builder mPreviewBuilder;
    /**
     * width, height and hangwidth come from the most recent image; hangwidth is the luma row
     * stride, which can be larger than width.
     */
    public int width=0;
    public int height=0;
    public int hangwidth=0;
	public float focalLength;
	public float mm35focuslength;
	/**
	 * Keeps the computed equivalent focal length even when mm35focuslength is later replaced by
	 * the stored value or the fixed one.
	 */
	public float mm35focuslength_cal;//计算焦距
	public float sensorwidth;
	public float sensorheight;
	/**
	 * Camera2 measures exposure in nanoseconds; this is the manual value used while AE is off, and
	 * calandsetiso moves it between its floor and exposure_max.
	 */
	public long exposuretime=100000000l;//100毫秒
	/**
	 * Manual sensitivity used while AE is off; calandsetiso keeps it within iso_min and iso_max.
	 */
	public int iso=800;
	public int iso_min;
	public int iso_max;
	public long exposure_max;
	public int exposure_min;
	/**
	 * Last mean gray returned by calpjgrayJNI, raised to at least 1.
	 */
	public int nowpjgray=0;
	public myandroidbitmap nowmabitmap=null;
	/**
	 * Frame-grab handshake: a caller sets 1, ImageSaver sets 2 once yuvbytebuffer is filled or -1
	 * if the luma size doesn't match, yuv2grb sets 3, and unlock resets it to 0.
	 */
	public int getrgbpic=0;
	/**
	 * Planar frame copy: the luma bytes, then plane 1's quarter-size samples, then plane 2's;
	 * allocated once at width*height*3/2 bytes.
	 */
	byte[] yuvbytebuffer=null;
	/**
	 * Stored override read from preferences; any value above 0 replaces the computed equivalent
	 * focal length.
	 */
	public float mm35focuslength_xz=0;
	public float aperture_completed=0;
	/**
	 * isopened marks an open in progress or done; iscanreopen stops reopen from starting a second
	 * attempt until closeCamera or a failed reopen sets it back to true.
	 */
	public boolean isopened=false;
	public boolean iscanreopen=true;
	public int anzhuangtype=0;

	public Camera2View(Context context)
	{
		this(context,null);
	}

	/**
	 * The "camera2" thread's handler receives the device and session callbacks, the ImageReader
	 * listener and every ImageSaver, so frames are handled in order on that one thread.
	 */
	public Camera2View(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		mHandlerThread = new HandlerThread("camera2");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());

	}



	///启动Camera

	public void open(int cameratype) {
		// Opening happens later in onSurfaceTextureAvailable; this only arms the listener and
		// clears the finished flag.
		if(isopened)return;
		isopened = true;
		this.mCameraType = cameratype;
		setSurfaceTextureListener(mSurfacetextlistener);
		isopencamerafinished=false;
	}
	/**
	 * Opens directly on a surface that already exists; any result other than 1 from openCamera
	 * rolls both flags back so a later call can try again.
	 */
	public void reopen() {
		if(isopened)return;
		if(!iscanreopen)return;
		if(!isAvailable()){
			Log.d(TAG,"reopen isAvailable()==false");
			return;
		}
		iscanreopen=false;
		isopened=true;
		int ret=openCamera();
		Log.d(TAG,"reopen "+String.valueOf(ret));
		if(ret!=1)
		{
			iscanreopen=true;
			isopened=false;
		}
	}
	/**
	 * Value 1 flips the preview vertically, any other value shows it unflipped; the new transform
	 * is applied at once, and an unchanged value does nothing.
	 */
	public void setanzhuangtype(int anzhuangtype)
	{
		if(anzhuangtype==this.anzhuangtype)return;
		this.anzhuangtype=anzhuangtype;
		configureTransform(getWidth(), getHeight());
	}
	/**
	 * Returns without touching the matrix until the view, the camera and the preview size are
	 * ready; onConfigured calls it again once the session exists.
	 */
	private void configureTransform(int width, int height)
	{
		if(!isAvailable())return;
		if(!isopened)return;
		if (null == mPreViewSize || width == 0 || height == 0) {
			return;
		}
		Matrix matrix = new Matrix();
		// Scaling y by -1 about the center maps row 0 of a 1080-high view to row 1080 and the
		// reverse.
		if (anzhuangtype == 1)//上下翻转
			matrix.postScale(1f, -1f, width / 2f, height / 2f);
		setTransform(matrix);
	}

	///获取照片路径
	public String getPhotoPath() {
		return mPhotoPath;
	}



	//=======================================================================================

	///拍张照

	public void takePicture(){
		// The request targets only the ImageReader surface, so while it repeats, the preview
		// surface receives no frames from it; it replaces the current repeating request.
		Log.d(TAG, "正在拍照");
		mTakeType = 0;
		try {
			CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			builder.addTarget(mImageReader.getSurface());
			builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
			int jpegOrient = mCameraType == 0 ? 90 : 270;
			builder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrient);// 设置方向
			mCameraSession.setRepeatingRequest(builder.build(),null , mHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

    //开始连拍;

	public void startShooting(int delayms) {
		Log.d(TAG, "正在连拍");
		mTakeType = 1;  // 设置为连拍类型
		try {
			mCameraSession.stopRepeating();
			mPreviewBuilder.addTarget(mImageReader.getSurface());
			CaptureRequest request = mPreviewBuilder.build();
			mCameraSession.setRepeatingRequest(request, null, mHandler);

			// delayms is a delay in milliseconds before stopShooting runs; 0 or less keeps
			// shooting until stopShooting is called.
			if (delayms > 0)
				mHandler.postDelayed(mStop, delayms);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	///停止拍摄；
	private Runnable mStop = new Runnable() {
		@Override
		public void run() {
			stopShooting();
		}
	};
	/**
	 * After the reader target is removed, ImageSaver gets no new frames, so bytebuffer keeps the
	 * last frame copied.
	 */
	public void stopShooting() {
		try {
			mCameraSession.stopRepeating();
			mPreviewBuilder.removeTarget(mImageReader.getSurface());
			CaptureRequest request = mPreviewBuilder.build();
			mCameraSession.setRepeatingRequest(request, null, mHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Available opens the camera, a size change re-applies the transform, and destroyed closes the
	 * camera; returning true lets the view release the SurfaceTexture.
	 */
	private TextureView.SurfaceTextureListener mSurfacetextlistener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			openCamera();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			configureTransform(width,height);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			closeCamera();
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}
	};
	//=======================================================================================

	///开始Camera的预览工作

	private int openCamera(){
		CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
		//获取相机服务
		String cameraID = ""+mCameraType;	//后置 or 前置
		try {
			CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraID);
			int level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

			//支持的iso范围
			Range<Integer> range = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
			if(range!=null)
			{
				iso_min=range.getLower();
				iso_max=range.getUpper();
				// For example, a range of 50 to 25600 gives iso_min 50 and iso_max 12800.
				if(iso_max>12800)iso_max=12800;
			}
			else
			{
				iso_min=100;
				iso_max=6400;
			}
			//支持的exposuretime
			if( characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)!=null)
			{
				exposure_min=characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE).getLower().intValue();
				exposure_max=characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE).getUpper();
				// An upper bound below 1,000,000 is multiplied by 1,000,000; for example, 500
				// becomes 500,000,000 and then passes the 0.5 s cap below.
				if(exposure_max<1000000L)exposure_max*=1000000L;
			}
			else
			{
				exposure_min=1000000;
				exposure_max=500000000L;
			}
			if(exposure_max>500000000L)
				exposure_max=500000000L;

			//获取sensorsize
			SizeF sensorsize=characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
			// Stored before the aspect check, so the sensor size stays set even when -1 is
			// returned.
			sensorwidth=sensorsize.getWidth();
			sensorheight=sensorsize.getHeight();
			// A 6.4 x 4.8 mm sensor gives 1.33 and continues; a ratio above 16/9 stops here.
			if(sensorsize.getWidth()*1.0/sensorsize.getHeight()>1.7777777777777777){
				//宽高率大于16/9
				return -1;
			}

			StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			// 对于静态图片拍摄，采用最大的可用尺寸；

			//获得照片的宽度

			Size largest = Collections.max(
					Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)),
					new CompareSizeByArea());

			Size[] previewsizes = map.getOutputSizes(ImageFormat.YUV_420_888);
			int j = 0;
			while(j < previewsizes.length && (previewsizes[j].getWidth() != 1920 || previewsizes[j].getHeight() != 1080)) j++;
			if(j == previewsizes.length) return -2;
			Size[] pviewsizes2 = map.getOutputSizes(SurfaceTexture.class);
			int jj = 0;
			while(jj < pviewsizes2.length && (pviewsizes2[jj].getWidth() != 1920 || pviewsizes2[jj].getHeight() != 1080)) jj++;
			if(jj == pviewsizes2.length) return -3;
			mPreViewSize = new Size(1920, 1080);

			//获取焦距
			float []mf=characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);

			// Only the first listed focal length is used.
			if(mf.length>0){
				focalLength=mf[0];//获取第一个
				//按35mm画幅对角线43.2换算等效焦距
				mm35focuslength=focalLength * 43.2f / (float)(sensorsize.getWidth() * 18.36 / 16.0);
				mm35focuslength_cal=mm35focuslength;
				mm35focuslength_xz=getSPffloat("mm35focuslength_xz",0f);
				if(mm35focuslength_xz>0)mm35focuslength=mm35focuslength_xz;
				// For that one manufacturer string the value is pinned to 29, even over the stored
				// override.
				if(Build.MANUFACTURER.equalsIgnoreCase("HUAWEI"))mm35focuslength=29f;

				// Manual exposure is offered only when AE_MODE_OFF is in the list; iscanaeoff is
				// set to true here and no line in this class clears it.
				int [] aetypearr=characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
				for(int i=0;i<aetypearr.length;i++)
				{
					if(aetypearr[i]== CameraCharacteristics.CONTROL_AE_MODE_OFF)
					{
						iscanaeoff=true;
					}
				}

			}
			else
				return -5;

			//初始化ImageReader;
			mImageReader = ImageReader.newInstance(mPreViewSize.getWidth(), mPreViewSize.getHeight(),
					ImageFormat.YUV_420_888, 10);  // 最多缓存10张图像；
			mImageReader.setOnImageAvailableListener(onImageAvaiableListener, mHandler);
			//打开相机；

			cameraManager.openCamera(cameraID, mDeviceStateCallback, mHandler);
			// Set only after the open request was issued; closeCamera returns early while it is
			// false.
			isopencamerafinished=true;

		} catch (CameraAccessException e) {
			e.printStackTrace();
			// closeCamera skips an attempt that did not finish, so its reader is closed here.
			if(mImageReader != null) {
				mImageReader.close();
				mImageReader = null;
			}
			return -4;
		}

		return 1;
	}
	/*
		获取比较大小
	 */
	private class CompareSizeByArea implements Comparator<Size> {
		@Override
		public int compare(Size lhs, Size rhs) {
			// The products are computed as long so large sizes can't overflow int; signum turns
			// the difference into -1, 0 or 1.
			return Long.signum((long) lhs.getWidth()*lhs.getHeight() - (long)rhs.getWidth()*rhs.getHeight());
		}
	}



	///关闭相机

	public void closeCamera() {
		Log.d(TAG, "closeCamera start");
		// Returns early when no open request was issued or the camera is already closed.
		if(!isopencamerafinished)return;
		if(!isopened)return;
		isopened=false;
		iscanreopen=true;
		Log.d(TAG, "closeCamera 2");
		// The quit flag stops the exposure loop; the wait below then lasts until any calandsetiso
		// call in progress has finished using the session, sleeping 100 ms at a time.
		calandsetisorun_quit=true;
		while(calandsetiso_isinrun)
		{
			try{
				Thread.sleep(100);
			}
			catch (Exception e)
			{

			}
		}
		// Release order: session, then device, then reader.
		if (mCameraSession != null) {
			mCameraSession.close();
			mCameraSession = null;
		}

		if (mCameraDevice != null) {
			mCameraDevice.close();
			mCameraDevice = null;
		}
		if(mImageReader != null) {
			mImageReader.close();
			mImageReader = null;
		}
		Log.d(TAG, "closeCamera end");
	}

	//=======================================================================================

	Runnable setsungaodurun=new Runnable() {

		@Override
		public void run() {
			setsungaodu(sungaodu);
		}
	};
	Runnable refreshaemoderun=new Runnable() {

		@Override
		public void run() {
			refreshaemode();
		}
	};
	///创建CameraPreviewSession
	public int sungaodu=-90;
	boolean iscanaeoff=false;
	boolean isuseaeoff=false;
	/**
	 * 0 means auto exposure, 1 means AE off with the manual exposuretime and iso.
	 */
	int aemode=0;
	public boolean isexposuremaxtest=false;
	/**
	 * Persisted result of the exposure test: 0 means not yet run, 1 means a frame exposed longer
	 * than 100 ms, 2 means 5 s passed without one.
	 */
	public int exposuremaxtestresulti=0;
	long exposuremaxteststarttime=0;
	boolean isfirstsetsungaodu=true;
	public boolean isqzautoae=false;
	public boolean isopencamerafinished=false;
	boolean isfirstcreateCameraPreviewSession=true;
	/**
	 * Runs from onOpened on the camera2 thread. It builds the preview request for both the preview
	 * surface and the reader, chooses the exposure settings, asks for the session (which arrives
	 * in onConfigured) and restarts the exposure loop.
	 */
	private void createCameraPreviewSession(){

		Log.d(TAG, "createCameraPreviewSession");

		//获取surfaceTexture
		SurfaceTexture surfaceTexture = getSurfaceTexture();

		//设置预览窗口大小；
		surfaceTexture.setDefaultBufferSize(mPreViewSize.getWidth(), mPreViewSize.getHeight());

		Surface previewSurface = new Surface(surfaceTexture);

		try {

			mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

			mPreviewBuilder.addTarget(previewSurface);

			mPreviewBuilder.addTarget(mImageReader.getSurface());
			// isuseaeoff is derived from sungaodu only for this view's first session; later
			// sessions keep what changeaemode or setsungaodu last chose.
			if(isfirstcreateCameraPreviewSession){
				isfirstcreateCameraPreviewSession=false;

				isuseaeoff=false;
				if(iscanaeoff){
					if(sungaodu<0)isuseaeoff=true;
				}
				if(isqzautoae)isuseaeoff=false;
			}
			exposuremaxtestresulti=getSPfint("agtpzrx_camera2_exposuremaxtestresulti",0);
			// Without a stored result, the test runs; its flag makes onConfigured attach
			// captureCallback2.
			if(exposuremaxtestresulti==0){
				isexposuremaxtest=true;
				exposuremaxteststarttime=System.currentTimeMillis();
			}

			// During the test: AE off, the longest allowed exposure and ISO 100.
			if(isexposuremaxtest)
			{
				//曝光上限测试：锁定最长曝光，看实际曝光能否超过100毫秒
				mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE,
						CaptureRequest.CONTROL_AE_MODE_OFF);
				mPreviewBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME,
						exposure_max);
				mPreviewBuilder.set(CaptureRequest.SENSOR_SENSITIVITY,
						100);
			}
			else {

				if (isuseaeoff) {
					mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE,
							CaptureRequest.CONTROL_AE_MODE_OFF);
					mPreviewBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME,
							exposuretime);
					mPreviewBuilder.set(CaptureRequest.SENSOR_SENSITIVITY,
							iso);
				} else
					mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE,
							CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
			}

            int jpegRotation = mCameraType == 0?90:270;
			mPreviewBuilder.set(CaptureRequest.JPEG_ORIENTATION, jpegRotation);
			// A request may only target surfaces that were given to the session, so both the
			// preview and the reader are listed.
			List<Surface> surfaceList = Arrays.asList(previewSurface, mImageReader.getSurface());



			mCameraDevice.createCaptureSession(surfaceList, mSessionStateCallback, mHandler);


			// Zeroed completed values make calandsetiso skip its 5% check until this session
			// reports new results.
			calandsetisorun_quit=false;
			calandsetiso_isinrun=false;
			exposuretime_completed=0;
			iso_completed=0;
			// new Handler() takes the looper of the calling thread, which is the camera2 thread
			// when this runs from onOpened, so the loop shares a thread with ImageSaver.
			new Handler().postDelayed(calandsetisorun, 10);



		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts refreshaemode 10 ms later on the calling thread's looper; captureCallback2 uses it
	 * when the test ends.
	 */
	private void delayrefreshaemode(){
		new Handler().postDelayed(refreshaemoderun, 10);
	}
	public int getaemode(){
		return aemode;
	}
	/**
	 * 0 selects auto; 1 selects manual only when AE off is supported, otherwise it falls back to
	 * 0, applies auto and returns false. Other values store aemode and leave the exposure mode
	 * unchanged.
	 */
	public boolean changeaemode(int aemode){
		this.aemode=aemode;
		if(this.aemode==0)isuseaeoff=false;
		else if(this.aemode==1)

		{
			if(iscanaeoff){
				isqzautoae=false;
				isuseaeoff=true;
			}
			else
			{
				this.aemode=0;
				isuseaeoff=false;
				refreshaemode();
				return false;
			}
		}
		refreshaemode();
		return true;
	}
	private void refreshaemode(){
		// Does nothing during the exposure test so the test settings stay in place.
		if(isexposuremaxtest)return;
		if(isuseaeoff){
			mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE,
					CaptureRequest.CONTROL_AE_MODE_OFF);
			mPreviewBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME,
					exposuretime);
			mPreviewBuilder.set(CaptureRequest.SENSOR_SENSITIVITY,
					iso);
		}
		else
			mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE,
					CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
		try {
			if(!isopened)return;
			// The builder is updated even when the camera is closed; only the submit is skipped.
			// The request has no capture callback, so captureCallback reports nothing until
			// calandsetiso submits again.
			mCameraSession.setRepeatingRequest(mPreviewBuilder.build(), null, mHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}
	/**
	 * After the first call, a value with the same sign as the current one is ignored: from -90 to
	 * -30 the product is 2700 and it returns, while from -90 to 10 the product is -900 and it goes
	 * on. It sets aemode to match the chosen exposure mode.
	 */
	public void setsungaodu(int nsungaodu){
		if(!isfirstsetsungaodu){
			if(sungaodu*nsungaodu>0){
				return;
			}
		}
		if(!isopened)return;

		sungaodu=nsungaodu;
		// The value is stored before the check, and the retry passes the stored value back in.
		if(mPreviewBuilder==null||mCameraSession==null){
			new Handler().postDelayed(setsungaodurun, 1000);
			return;
		}
		isuseaeoff=false;
		if(iscanaeoff){
			if(sungaodu<0){
				isuseaeoff=true;
				aemode=1;
			}
		}
		if(isqzautoae) {
			isuseaeoff=false;
			aemode=0;
		}
		refreshaemode();


		isfirstsetsungaodu=false;
		Log.d(TAG, "setsungaodu e");
	}
	private CameraCaptureSession.StateCallback mSessionStateCallback = new CameraCaptureSession.StateCallback() {
		// A session that arrives after the camera was closed is ignored.
		@Override
		public void onConfigured(CameraCaptureSession cameraCaptureSession) {

			try {
				if(!isopened)return;
				mCameraSession = cameraCaptureSession;
				// AF mode off turns autofocus off, and a focus distance of 0 diopters focuses at
				// infinity.
				mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
				mPreviewBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0.0f);
				// During the test, captureCallback2 watches each result to see whether a long
				// exposure was actually used.
				if(!isexposuremaxtest)
					mCameraSession.setRepeatingRequest(mPreviewBuilder.build(), null, mHandler);
				else
					mCameraSession.setRepeatingRequest(mPreviewBuilder.build(), captureCallback2, mHandler);
				configureTransform(getWidth(), getHeight());
				// After 1 s, applies nowfocusdistance in place of the 0 set just above, unless the
				// test is still running.
				new Handler().postDelayed(setfocusdistance, 1000);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
		}
	};

	//=======================================================================================

	///定义change监听器

	private ImageReader.OnImageAvailableListener onImageAvaiableListener = new ImageReader.OnImageAvailableListener() {

		// Acquires the image on the camera2 thread and queues its handling on the same thread,
		// after the current message.
		@Override
		public void onImageAvailable(ImageReader imageReader) {
			mHandler.post(new ImageSaver(imageReader.acquireNextImage()));
		}
	};

	//=======================================================================================

	///==========================CameraDevice Satte callback=================================

	private CameraDevice.StateCallback mDeviceStateCallback = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(CameraDevice cameraDevice) {
			mCameraDevice = cameraDevice;
			createCameraPreviewSession();
		}

		@Override
		public void onDisconnected(CameraDevice cameraDevice) {
			// Only the device is released here; the session, the reader and isopened are left as
			// they are.
			cameraDevice.close();
			mCameraDevice = null;
		}

		@Override
		public void onError(CameraDevice cameraDevice, int error) {
			cameraDevice.close();
			mCameraDevice = null;
		}
	};

	//=======================================================================================

	///在子线程中处理图像数据；

	private class ImageSaver implements Runnable {

		/**
		 * Owned by this saver and closed on both of run's exit paths, which returns the buffer to
		 * the reader.
		 */
		private Image mImage;

		public ImageSaver(Image image) {
			this.mImage = image;
		}

		@Override
		public void run()
		{
			// Frames older than the last processed one are dropped and given back to the reader.
			if(mImage.getTimestamp()<lasttimestamp){mImage.close();return;}
			// width, height and hangwidth are updated before the copy, so readers of those fields
			// see the size of the latest frame.
			lasttimestamp=mImage.getTimestamp();
			width=mImage.getWidth();
			height=mImage.getHeight();
			hangwidth=mImage.getPlanes()[0].getRowStride();
			ByteBuffer buffer = mImage.getPlanes()[0].getBuffer();
			// Copying to the shared array moves the buffer position to its end, so the clear()
			// below rewinds it before the luma bytes are read again.
			writereaddat(buffer,null);
			if(getrgbpic == 1){
				getrgbpic = 0;
				((Buffer) buffer).clear();
				// Matches only when the plane has no row padding, as with stride 1920 at 1920x1080
				// giving 2,073,600 bytes; any other size sets -1.
				int y_size=buffer.remaining();
				if(y_size==width*height){
					if(yuvbytebuffer==null)
					{
						// For 1920x1080 this is 2,073,600 + 1,036,800 = 3,110,400 bytes; it is
						// sized by the first grab and not reallocated.
						yuvbytebuffer=new byte[y_size+width*height/2];
					}
					buffer.get(yuvbytebuffer, 0, y_size);


					ByteBuffer vuBuffer = mImage.getPlanes()[1].getBuffer();
					int vuRowStride=mImage.getPlanes()[1].getRowStride();
					int vuPixelStride=mImage.getPlanes()[1].getPixelStride();

					byte[] b2=new byte[vuBuffer.remaining()];
					int b2idx=0;
					vuBuffer.get(b2);
					int bb=0;
					// Each chroma row starts at i*rowStride and keeps width/2 samples spaced
					// pixelStride apart; with a pixel stride of 2, every other byte is taken.
					for(int i=0;i<height/2;i++){
						b2idx=i*vuRowStride;
						for(int j=0;j<width/2;j++){
							yuvbytebuffer[y_size+bb] = b2[b2idx];
							b2idx+=vuPixelStride;
							bb++;
						}
					}

					// bb keeps counting, so plane 2 starts at y_size + width*height/4, right after
					// plane 1.
					vuBuffer = mImage.getPlanes()[2].getBuffer();



					vuRowStride=mImage.getPlanes()[2].getRowStride();
					vuPixelStride=mImage.getPlanes()[2].getPixelStride();

					b2=new byte[vuBuffer.remaining()];
					b2idx=0;
					vuBuffer.get(b2);

					for(int i=0;i<height/2;i++){
						b2idx=i*vuRowStride;
						for(int j=0;j<width/2;j++){
							yuvbytebuffer[y_size+bb] = b2[b2idx];
							b2idx+=vuPixelStride;
							bb++;

						}
					}

					// Signals that yuvbytebuffer holds a full frame for yuv2grb.
					getrgbpic=2;
				}
				else
					getrgbpic=-1;
			}
			mImage.close();
		}
	}

	/////////////////////////////////////////////////////////
	boolean calandsetisorun_quit=false;
	/**
	 * True only while calandsetiso runs; closeCamera waits for it to turn false.
	 */
	boolean calandsetiso_isinrun=false;
	private int calandsetisoruncount=0;
	/**
	 * Runs every 20 ms and calls calandsetiso on every 50th tick; the count stands still while the
	 * exposure test runs. Posting itself again stops once the quit flag is set, and the next
	 * session restarts it.
	 */
	private Runnable calandsetisorun=new Runnable() {
		@Override
		public void run() {
			if(calandsetisorun_quit)return;

			if(!isexposuremaxtest) {
				calandsetisoruncount++;
				//每50次（约1秒）计算一次曝光
				if (calandsetisoruncount % 50 == 0) {

						calandsetiso_isinrun = true;
						calandsetiso();
						calandsetiso_isinrun = false;
					}

			}
			new Handler().postDelayed(this, 20);
		}
	};
	/**
	 * Target mean gray; values above 35 (50*0.7) and up to 50 are accepted without change.
	 */
	public int mubiaogray=50;
	public long exposuretime_completed=0;
	public int iso_completed=0;
	/**
	 * Attached only by calandsetiso's repeating request. It records the exposure and ISO actually
	 * used, and picks a focus step from the reported aperture.
	 */
	private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback(){
		@Override
		public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
			super.onCaptureProgressed(session,request,partialResult);
		}

		// 拍照完成后会调用
		@Override
		public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
			super.onCaptureCompleted(session,request,result);
			aperture_completed=result.get(CaptureResult.LENS_APERTURE);
			int nowfocusdistance_mik=0;
			// For example, an aperture of 1.5 fails the 1.35 and 1.45 tests and passes 1.55,
			// giving 50.
			if(aperture_completed<1.35)
			{

				nowfocusdistance_mik=1000;
			}
			else if(aperture_completed<1.45)
			{

				nowfocusdistance_mik=100;
			}
			else if(aperture_completed<1.55)
			{

				nowfocusdistance_mik=50;
			}
			else if(aperture_completed<1.65)
			{

				nowfocusdistance_mik=10;
			}
			else if(aperture_completed<1.75)
			{

				nowfocusdistance_mik=5;
			}
			else if(aperture_completed<1.85)
			{

				nowfocusdistance_mik=3;
			}
			else
			{
				nowfocusdistance_mik=1;
			}

			// The step only rises: a larger value sets focus to 1/step diopters, so 50 gives 0.02.
			if(nowfocusdistance_mik>nowfocusdistance_mi)
			{
				nowfocusdistance_mi=nowfocusdistance_mik;
				setfocusdistance(1f/nowfocusdistance_mi);
			}

			int iso_completedi=result.get(CaptureResult.SENSOR_SENSITIVITY);
			long exposuretime_completedl=result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
			exposuretime_completed=exposuretime_completedl;
			iso_completed=iso_completedi;



		}
	};
	/**
	 * Used only during the exposure test; it ends the test when a result reports more than
	 * 100,000,000 ns, or after 5000 ms without one.
	 */
	private CameraCaptureSession.CaptureCallback captureCallback2 = new CameraCaptureSession.CaptureCallback(){
		@Override
		public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
			super.onCaptureProgressed(session,request,partialResult);
		}

		// 拍照完成后会调用
		@Override
		public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
			super.onCaptureCompleted(session,request,result);
			int iso_completedi=result.get(CaptureResult.SENSOR_SENSITIVITY);
			long exposuretime_completedl=result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
			if(isexposuremaxtest){
				// Either ending restores focus, re-applies the chosen exposure mode and stores the
				// result so later sessions skip the test; the new request carries no callback, so
				// this callback stops receiving results.
				if(exposuretime_completedl>100000000l){
					isexposuremaxtest=false;
					exposuremaxtestresulti=1;
					new Handler().postDelayed(setfocusdistance, 0);
					delayrefreshaemode();
					setSPfint("agtpzrx_camera2_exposuremaxtestresulti",exposuremaxtestresulti);
				}
				else if(System.currentTimeMillis()-exposuremaxteststarttime>5000){
					//5秒内曝光未超过100毫秒
					isexposuremaxtest=false;
					exposuremaxtestresulti=2;
					new Handler().postDelayed(setfocusdistance, 0);
					delayrefreshaemode();
					setSPfint("agtpzrx_camera2_exposuremaxtestresulti",exposuremaxtestresulti);
				}
			}




		}
	};

	/////////////////////////////////////////////////////////

	public native int calpjgrayJNI(byte[] bytegray);
	/**
	 * Implemented in native code; yuv2grb passes it the planar buffer ImageSaver fills.
	 */
	public native boolean yuv2rgbJNI(myandroidbitmap mabitmap,byte[] yuvbytegray);
	/**
	 * Adjusts manual exposure from the latest luma frame, but only while the camera is open and AE
	 * is off.
	 */
	private void calandsetiso(){

		if(!isopened)return;
		if(!isuseaeoff)return;
		if(bytebuffer==null||bytebuffer.length==0)return;
		byte[] getbuff = new byte[bytebuffer.length];
		if(!writereaddat(null,getbuff))return;


		// Waits until the reported values are within 5% of the requested ones; for example,
		// 94,000,000 ns against 100,000,000 gives 6 and returns, so a frame from before the last
		// change isn't judged.
		if(exposuretime_completed>0&&iso_completed>0) {
			if (Math.abs(exposuretime_completed - exposuretime) * 100 / exposuretime >= 5) return;
			if (Math.abs(iso_completed - iso) * 100 / iso >= 5) return;
		}
		int pjgray = calpjgrayJNI(getbuff);
		// Raising the mean to at least 1 keeps the division in the too-dark branch off zero.
		if(pjgray<1)pjgray=1;
		nowpjgray=pjgray;
		if(pjgray<=mubiaogray&&pjgray>mubiaogray*0.7)return;

		//改变曝光
		long exposurenewtime=exposuretime;
		int isonew=iso;
		// Too bright: the factor is mean/target, capped at 2. For example, a mean of 80 gives 1.6;
		// with ISO 800 and 100 ms, both are divided by sqrt(1.6) ≈ 1.265, giving ISO 632 and about
		// 79 ms.
		if(mubiaogray<pjgray) {
			float xs = 1f * pjgray / mubiaogray;
			if (xs > 2f) xs = 2f;
			if (isonew > 1600) //iso已经上去了
			{
				isonew = (int) (isonew / xs);
			} else if (exposurenewtime > 200000000) //快门已经上去了
			{
				exposurenewtime = (int) (exposurenewtime / xs);
			} else {
				xs=(float)Math.sqrt(xs);//平均分到iso与快门上
				isonew = (int) (isonew / xs);
				exposurenewtime = (int) (exposurenewtime / xs);
			}
			// Floors: 10,000,000 ns for exposure and iso_min for ISO.
			if(exposurenewtime<10000000)exposurenewtime=10000000;
			if(isonew<iso_min)isonew=iso_min;

		}
		else {
			// Too dark: for example, a mean of 20 gives 2.5, capped to 2. Exposure doubles first
			// while it is under 200 ms and the camera allows more, then ISO doubles while it is
			// under 1600, and otherwise the factor is split by its square root between the two.
			float xs = 1f * mubiaogray / pjgray;
			if (xs > 2f) xs = 2f;

			if (exposure_max > 200000000&&exposurenewtime<200000000) //快门还能加长
			{
				exposurenewtime = (int) (exposurenewtime * xs);
			}
			else if (isonew < 1600) //iso还能提高
			{
				isonew = (int) (isonew * xs);
			}
			else
			{

				xs=(float)Math.sqrt(xs);//平均分到iso与快门上
				isonew = (int) (isonew * xs);
				exposurenewtime = (int) (exposurenewtime * xs);
			}
			if(isonew>iso_max) isonew=iso_max;
			if(exposurenewtime>exposure_max) exposurenewtime=exposure_max;
		}

		// No request is sent when the values didn't change.
		if(exposurenewtime==exposuretime&&isonew==iso)return;
		exposuretime=exposurenewtime;
		iso=isonew;
		mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE,
				CaptureRequest.CONTROL_AE_MODE_OFF);
		mPreviewBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME,
				exposuretime);
		mPreviewBuilder.set(CaptureRequest.SENSOR_SENSITIVITY,
				iso);
		try {
			if(!isopened)return;
			// Attaches captureCallback so the completed values are refreshed for the next 5%
			// check.
			mCameraSession.setRepeatingRequest(mPreviewBuilder.build(), captureCallback, mHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Latest luma frame, guarded by this object's lock inside writereaddat; sized by the first
	 * frame.
	 */
	private byte[] bytebuffer;
	private long lasttimestamp=0;
	/**
	 * Writes when newbuffer is non-null and reads otherwise. A write copies the array's length in
	 * bytes from newbuffer and advances its position. A read returns false when nothing has been
	 * captured yet or getbuff is shorter than the stored frame.
	 */
	public  boolean writereaddat(ByteBuffer newbuffer,byte[] getbuff){
		synchronized(this)
		{
			if(newbuffer!=null){

				if(bytebuffer==null) {

					bytebuffer = new byte[newbuffer.remaining()];
				}
				newbuffer.get(bytebuffer);


				return true;
			}
			if (bytebuffer == null || getbuff == null) {
				return false;
			}
			if (getbuff.length < bytebuffer.length) return false;
			System.arraycopy(bytebuffer, 0, getbuff, 0, bytebuffer.length);

			return true;
		}
	}
	private Handler mHandler;
	//需要在AndroidManifest文件中添加相应权限

	//=======================================================================================

	int ratioW = 9;
	int ratioH = 16;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		Log.e(TAG, "onMeasure: width = " + width+" height = " + height );
		//按固定的ratioW:ratioH比例测量

		if(ratioW == 0 || ratioH == 0) {
			setMeasuredDimension(width, height);
			Log.e(TAG, "onMeasure 000: width = " + width+" height = " + height );
		}
		else {
			if (width < height * ratioW / ratioH) {
				Log.e(TAG, "onMeasure 111: width = " + width+" height = " + width * ratioH / ratioW );
				setMeasuredDimension(width, width * ratioH / ratioW);
			} else {
				Log.e(TAG, "onMeasure 222: width = " + height * ratioW / ratioH+" height = " + height );
				setMeasuredDimension(height * ratioW / ratioH, height);
			}
		}
	}

	//颜色测量部件
	public void unlock(){
		// Frees the bitmap wrapper and resets the grab state to 0 so the next frame can be
		// requested with 1.
		if(nowmabitmap!=null)
			nowmabitmap.finalize();
		nowmabitmap=null;
		getrgbpic=0;
	}
	/**
	 * Any argument that isn't a myandroidbitmap throws ClassCastException.
	 */
	public Object getbmpfrommabitmap(Object objma){
		return ((myandroidbitmap)objma).bmp;
	}
	/**
	 * Converts whatever yuvbytebuffer holds; it doesn't check for state 2, and it sets 3 whatever
	 * the native result. The wrapper is created once with the current width and height, then
	 * reused.
	 */
	public boolean yuv2grb(){
		if(yuvbytebuffer==null)return false;
		if(nowmabitmap == null) nowmabitmap = new myandroidbitmap(width, height);

		boolean ret=yuv2rgbJNI(nowmabitmap, yuvbytebuffer);

		getrgbpic=3;

		return ret;
	}

	//-----------------------------------------------
	private float getSPffloat(String key, float defv) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		return sp.getFloat(key, defv);
	}

	/**
	 * commit writes synchronously and returns whether it succeeded.
	 */
	private boolean setSPfint(String key, int newvalue) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor sped = sp.edit();
		sped.putInt(key, newvalue);
		return sped.commit();
	}
	private int getSPfint(String key, int defv) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		return sp.getInt(key, defv);
	}
	private HandlerThread mHandlerThread;

	/**
	 * Largest focus step chosen so far by captureCallback, starting at 1.
	 */
	public int nowfocusdistance_mi=1;
	/**
	 * Focus distance in diopters that the setfocusdistance runnable applies.
	 */
	private float nowfocusdistance=1f;
	private float nowfocusdistance_bak=1f;
	/**
	 * An unchanged value is ignored; a new one is applied after 1 s.
	 */
	public void setfocusdistance(float focusdistance) {
		if(focusdistance==nowfocusdistance)return;
		nowfocusdistance=focusdistance;
		new Handler().postDelayed(setfocusdistance, 1000);
	}
	/**
	 * true saves the current distance and switches to 0; false restores the saved value. Calling
	 * with true twice saves 0, so a later false restores 0.
	 */
	public void setfocusdistance(boolean toZero) {
		if(toZero){
			nowfocusdistance_bak=nowfocusdistance;
			nowfocusdistance=0f;
		}
		else
		{
			nowfocusdistance=nowfocusdistance_bak;
		}
		new Handler().postDelayed(setfocusdistance, 0);
	}
	/**
	 * Skipped during the exposure test, when closed, or before the session exists. It writes AF
	 * off and the distance into the shared builder and resubmits without a capture callback.
	 */
	private Runnable setfocusdistance=new Runnable() {
		@Override
		public void run() {


			if(isexposuremaxtest)return;
			if(!isopened)return;
			if(mPreviewBuilder==null||mCameraSession==null||mHandler==null){

				return;
			}
			mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
			mPreviewBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE,
					nowfocusdistance);
			try {
				mCameraSession.setRepeatingRequest(mPreviewBuilder.build(), null, mHandler);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}
	};
}
