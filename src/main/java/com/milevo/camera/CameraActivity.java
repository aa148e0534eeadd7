/*
 * Lets Unity code ask for a photo, either taken with the camera or picked from the gallery, and
 * gets back the path of a 200x200 JPEG. Both requests store the caller's game object name and
 * start an activity; onActivityResult then sends the image to a crop activity, writes the cropped
 * bitmap under DCIM/temp/ and calls OnPhotoComplete on that object. The static tempPhotoPath and
 * tempCropPath name the intermediate files, and these are deleted on cancel, failure, after
 * cropping and in onDestroy. The class also reports a 0..1 signal strength, from Wi-Fi or from a
 * phone-state listener that runs between onResume and onPause.
 */
package com.milevo.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pridalio.android.gamebase.activity.GamebaseMainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class CameraActivity extends GamebaseMainActivity {
	static String TAG = "shj";
	
	/**
	 * These three values are the request codes that onActivityResult switches on to tell the
	 * results apart.
	 */
	private static final int CROP_FROM_CAMERA = 2;		// 가져온 이미지를 200x200으로 자르기
	private static final int PICK_FROM_ALBUM = 0;		// 갤러리에서 가져오기
	private static final int PICK_FROM_CAMERA = 1;		// 카메라 사진 찍기
	
	/**
	 * Set by createImageFile and createCropFile and reset by DeletePhotoFile and DeleteCropFile.
	 * Because they are static, every instance of the activity shares them.
	 */
	static String tempPhotoPath= "";
	static String tempCropPath= "";
	
	/**
	 * SendComplete sets this to null, so each request sends at most one OnPhotoComplete call.
	 */
	String unityGameobjectName= "";		//OnPhotoComplete 호출을 위한 gameobject 명.

    // Cell Signal
    PhoneStateListener mPhoneStateListener= null;
    /**
     * Written only by the listener's callback, clamped to 0..1, and stays 0 until the first
     * signal-strength callback arrives.
     */
    float _strength= 0f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Builds the listener and starts listening. Until this runs, listenPhoneStateListener does
        // nothing, because it skips a null listener.
        registerPhoneStateListener(CameraActivity.this);

		super.onCreate(savedInstanceState);
	}
	
	// Note : unity-code에서 직접 호출되는 method입니다.
	public void getPhotoFromCamera(String objectName){
		Log.i(TAG, "getPhotoFromCamera. objectName = "+ objectName);
		unityGameobjectName= objectName;		//unity gameobject 명.

        Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle the capture intent, nothing starts and Unity gets no callback.
        if( intent.resolveActivity(getPackageManager())!=null ){
            File photoFile= null;
            try{
                photoFile= createImageFile();
            }catch( IOException ex ){
                Log.i(TAG, "shj file create fail : "+ ex.getMessage());
            }

            if( photoFile != null ){
                // The camera writes the full-size image to this file, and the PICK_FROM_CAMERA
                // branch later crops it from tempPhotoPath.
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, PICK_FROM_CAMERA);
            }
        }
	}
	
	// Note : unity-code에서 직접 호출되는 method입니다.
	public void getPhotoFromAlbum(String objectName){
		Log.i(TAG, "getPhotoFromAlbum. objectName = "+ objectName);
		unityGameobjectName= objectName;		//OnPhotoComplete 호출을 위한 gameobject 명.
		
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}
	
	/**
	 * 앨범 이미지로부터 카메라 촬영 이미지 저장위치 생성
	 * 
	 * @return
	 * @throws IOException
	 */
	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		// createTempFile puts random digits between the prefix and the suffix, so two files made
		// in the same second still get different names.
		File image = File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				storageDir /* directory */
				);

		// Replaces the shared path without deleting the old file, so callers delete any earlier
		// file first.
		tempPhotoPath = image.getAbsolutePath();
		Log.i(TAG, "CameraUtil.createImageFile: tempPhotoPath=" + tempPhotoPath);
		
		return image;
	}
	
	/**
	 * 자른 이미지 저장위치 생성
	 * @return
	 * @throws IOException
	 */
	@SuppressLint("SimpleDateFormat")
	private File createCropFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_CROP_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		File image = File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				storageDir /* directory */
				);

		tempCropPath = image.getAbsolutePath();
		Log.i(TAG, "CameraUtil.createCropFile: tempCropPath=" + tempCropPath);
		
		return image;
	}
	
	/**
	 * 갤러리 이미지의 경로를 얻어오는
	 * @param uri
	 * @return
	 */
	public String getPath( Uri uri, Activity activity ){
		Cursor c= null;
		
		try{
			String[] proj= { MediaStore.Images.Media.DATA };
			c= activity.getContentResolver().query(uri, proj, null, null, null);
			// When the cursor has no row, or the query throws, the method falls through and
			// returns an empty string after closing any open cursor.
			if( c.moveToFirst() ){
				String rtnPath= c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				c.close();
				
				return rtnPath;
			}
		}
		catch( Exception ex ) {
			Log.i(TAG, "getPath exception : " + ex.getMessage());
		}
		
		if( c!=null ) c.close();
		
		return "";
	}
	
	/**
	 * Copies the file behind a content Uri into dest. If the copy throws, the error is printed and
	 * passed on, so no crop starts on an empty dest.
	 */
	private void saveFile( Uri src, File dest ) throws IOException {
		try{
			Log.i(TAG, "shj saveFile from uri : "+ getPath(src, this));
			File source= new File(getPath(src, this));
			FileChannel in= new FileInputStream(source).getChannel();
			FileChannel out= new FileOutputStream(dest).getChannel();

			// Copies the whole source in one transfer, starting at position 0 of dest.
			out.transferFrom(in, 0, in.size());
			in.close();
			out.close();
			
			Log.i(TAG, "file Copy Done");
		}
		catch( IOException e ){
			e.printStackTrace();
			throw e;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A non-OK result from any of the three activities, including a cancelled crop, throws
		// away both temp files and notifies no one.
		if( resultCode!=RESULT_OK ) {
			// #. 해당 temp 파일 삭제.
			DeletePhotoFile();
			DeleteCropFile();
			
			return ;
		}
		
		switch (requestCode) {
			
			case PICK_FROM_ALBUM:{				
				Log.i(TAG, "shj onActivityResult : PICK_FROM_ALBUM");
				
				// Clears files left over from an earlier request before a new pair is created.
				DeletePhotoFile();
				DeleteCropFile();
				
	           	try{
					File photoTempFile= createImageFile();
					File cropTempFile= createCropFile();
					
					if( photoTempFile!=null && cropTempFile!=null ){
						// #. 갤러리에서 선택한 image의 uri정보.
						Uri selectedImageUri= data.getData();
						saveFile(selectedImageUri, photoTempFile);
						
						Intent intent = new Intent("com.android.camera.action.CROP");
			            intent.setDataAndType(Uri.fromFile(photoTempFile), "image/*");
						intent.putExtra("output", Uri.fromFile(cropTempFile));
						
						// CROP할 이미지를 200*200 크기로 저장
						intent.putExtra("outputX", 200); // 크롭한 이미지의 x축 크기, 결과물의 크기
						intent.putExtra("outputY", 200); // 크롭한 이미지의 y축 크기
						intent.putExtra("aspectX", 1); // crop 박스의 x축 비율, 1&1이면 정사각형
						intent.putExtra("aspectY", 1); // crop 박스의 y축 비율
						intent.putExtra("scale", true);
						// Also asks the crop activity to return the bitmap in the "data" extra,
						// which the CROP_FROM_CAMERA branch uses when no result URI comes back.
						intent.putExtra("return-data", true);
			            startActivityForResult(intent, CROP_FROM_CAMERA);
					}
				}
				catch( Exception ex ){
					Log.i(TAG, "shj crop_file fail to create on PICK_FROM_ALBUM"+ ex.getMessage());
					
					// #. 해당 temp 파일 삭제.
					DeletePhotoFile();
					DeleteCropFile();
				}
			}	break;
			
			case PICK_FROM_CAMERA:{
				Log.i(TAG, "shj onActivityResult : PICK_FROM_CAMERA");
				
				// Only the crop file is cleared here, because tempPhotoPath holds the picture the
				// camera just wrote.
				DeleteCropFile();
				
				try{
					File cropTempFile= createCropFile();					
					if( cropTempFile!=null ) {
						Intent intent = new Intent("com.android.camera.action.CROP");
			            intent.setDataAndType(Uri.fromFile(new File(tempPhotoPath)), "image/*");
			        	intent.putExtra("output", Uri.fromFile(cropTempFile));
						
						// CROP할 이미지를 200*200 크기로 저장
						intent.putExtra("outputX", 200); // 크롭한 이미지의 x축 크기, 결과물의 크기
						intent.putExtra("outputY", 200); // 크롭한 이미지의 y축 크기
						intent.putExtra("aspectX", 1); // crop 박스의 x축 비율, 1&1이면 정사각형
						intent.putExtra("aspectY", 1); // crop 박스의 y축 비율
						intent.putExtra("scale", true);
						intent.putExtra("return-data", true);
			            startActivityForResult(intent, CROP_FROM_CAMERA);
					}
				}
				catch( Exception ex ){
					Log.i(TAG, "shj crop_file create fail : "+ ex.getMessage());
					
					// #. 해당 temp 파일 삭제.
					DeletePhotoFile();
					DeleteCropFile();
				}
			}	break;
			
			case CROP_FROM_CAMERA: {
				Log.i(TAG, "shj onActivityResult : CROP_FROM_CAMERA");
				
				try {
					Bitmap crop_image = null;
					
					// Looks for the cropped bitmap in order: the result URI first, then the "data"
					// extra read as a Parcelable, then the same extra read with a plain get and
					// cast.
					if (data == null) {
						Log.i(TAG, "CameraUtil.CROP_FROM_CAMERA : data is null");
					}
					else if (data.getData() != null) {
						Log.i(TAG, "CameraUtil.CROP_FROM_CAMERA : data.getData() != null");
						crop_image = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
					}
					else if (data.getExtras() != null) {
						Log.i(TAG, "CameraUtil.CROP_FROM_CAMERA : data.getExtras() != null");
						crop_image = data.getExtras().getParcelable("data");
						if (crop_image == null) {
							Log.i(TAG, "CameraUtil.CROP_FROM_CAMERA : data.getExtras().getParcelable(data) is null");
							crop_image = ((Bitmap) data.getExtras().get("data"));
							if (crop_image == null) {
								Log.i(TAG, "CameraUtil.CROP_FROM_CAMERA : data.getExtras().get(data) is null");
							}
						}
					}
					
					if (crop_image == null) {
						Log.i(TAG, "CameraUtil.CROP_FROM_CAMERA : crop-image(photo) is null");
						
						// #. 해당 temp 파일 삭제.
						DeletePhotoFile();
						DeleteCropFile();
						
						// This return skips the cleanup at the end of the case, so the temp files
						// are deleted just above.
						return;
					}
					
					// 저장할 file의 위치를 지정한다.
					String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
					// The kept output goes to DCIM/temp/ with a millisecond timestamp as its name,
					// apart from the temp files that are deleted below, so the path sent to Unity
					// stays valid.
					String tmpDir = dcimDir+"/temp/";
					String afterCropPath= tmpDir+System.currentTimeMillis()+".jpg";
					
					Log.i(TAG, "CameraUtil.onActivityResult : afterCropPath="+ afterCropPath);
					
					// 폴더가 없을경우 temp 디렉토리 생성.
					File tmp= new File(tmpDir);
					if( !tmp.exists() ) {
						// mkdir creates only the last directory, so the DCIM directory itself has
						// to exist already.
						tmp.mkdir();
					}
					
					storeCropImage(crop_image, afterCropPath);
					
					// 저장된 파일을 갤러리에 반영하도록 요청.
					if( Build.VERSION_CODES.KITKAT<=Build.VERSION.SDK_INT )
						UnityPlayer.currentActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+afterCropPath)));
					else
						UnityPlayer.currentActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+afterCropPath)));
					
					SendComplete(afterCropPath);
				}
				catch( Exception ex ){
					Log.i(TAG, "shj CROP_FROM_CAMERA exception: "+ ex.getMessage());
				}
				
				// #. 해당 temp 파일 삭제.
				DeletePhotoFile();
				DeleteCropFile();
			}	break;
		}
	}

	@Override
	public void onDestroy(){
		// Removes any temp files from a request whose result never came back.
		DeletePhotoFile();
		DeleteCropFile();
		
		super.onDestroy();
	}
	
	private void DeletePhotoFile(){
		Log.i(TAG, "DeletePhotoFile : "+ tempPhotoPath);
		
		deleteTempFile(tempPhotoPath);
		// Resetting the path makes a later delete call for the same file do nothing.
		tempPhotoPath= "";
	}
	
	private void DeleteCropFile(){
		Log.i(TAG, "DeleteCropFile : "+ tempCropPath);
		
		deleteTempFile(tempCropPath);
		tempCropPath= "";
	}
	
	private void deleteTempFile( String path ){
		if( path!=null && path!="" ) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100. Failures are printed and passed on, so Unity gets
	 * no path to a missing or partial file.
	 */
	private void storeCropImage(Bitmap bitmap, String filePath) throws IOException {
		File copyFile= new File(filePath);
		BufferedOutputStream bos= null;
		try{
			copyFile.createNewFile();
			bos= new BufferedOutputStream(new FileOutputStream(copyFile));
			
			// image를 JPEG로 저장.
			if( !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos) )
				throw new IOException("JPEG compress failed: "+ filePath);
			// The stream is flushed and closed only on success. On failure the catch closes it
			// before passing the exception on.
			bos.flush();
			bos.close();
		}
		catch( Exception ex ){
			ex.printStackTrace();
			if( bos!=null ) bos.close();
			throw ex;
		}
	}
	
	private void SendComplete(String path) {
		if( path!=null && unityGameobjectName!=null )
			Log.i(TAG, String.format("CameraUtil.SendComplete : send OnPhotoComplete imagePath(%s) to unityGameobjectName(%s)", path, unityGameobjectName));
		else
			Log.i(TAG, "CameraUtil.SendComplete : imagePath == null || unityGameobjectName == null");
		
		// The message is sent even when path is null, as long as a target name is set.
		if( unityGameobjectName!=null )
			UnityPlayer.UnitySendMessage(unityGameobjectName, "OnPhotoComplete", path);
		
		unityGameobjectName= null;
	}

	public float GetSignalStrength(){
		// Wi-Fi is checked first, so when both Wi-Fi and mobile data are connected, the Wi-Fi
		// level is what gets reported.
		if( isWifiState() ){	// Wi-Fi연결일 경우
			return getWifiStrength();
		}
		else if( isMobileState() ){	// 3G/LTE연결일 경우
			return _strength;
		}
		else{
			return 0f;
		}
	}

	public boolean isWifiState(){
		try{
			boolean state= false;
			WifiManager wifi= (WifiManager)getSystemService(WIFI_SERVICE);
			// A network id of -1 means the device is not connected to any Wi-Fi network, even when
			// the radio is on.
			if( null!=wifi && -1!=wifi.getConnectionInfo().getNetworkId() ){
				state= true;
			}

			return state;	// Wi-Fi연결된 상태
		}
		catch( Exception e ){
			Log.d(TAG, "wifiState : exception");
			return false;
		}
	}

	public float getWifiStrength(){
		try{
			WifiManager wifi= (WifiManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info= wifi.getConnectionInfo();
			// calculateSignalLevel returns 0..99 when asked for 100 levels, so the result ranges
			// from 0.0 to 0.99. For example, level 60 gives 0.6.
			return (float)(WifiManager.calculateSignalLevel(info.getRssi(), 100)/100.0);	//0~1 : 안드로이드 API에서 제공하는 전용 함수
		}
		catch( Exception e ){
			Log.d(TAG, "getWifiStrength : exception");
			Log.d(TAG, "getWifiStrength=0.0f.");
			return 0.0f;
		}
	}

	public boolean isMobileState(){
		try{
			ConnectivityManager connect= (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			if( connect!=null ){
				// mobile 3G/lte 상태 수신
				NetworkInfo mobile= connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if( mobile!=null ){
					// Returns true only when the mobile network is connected. A missing service or
					// missing NetworkInfo gives false.
					return mobile.isConnected();
				}
			}
		}
		catch( Exception e ){
			Log.d(TAG, "isMobileState : exception");
		}

		return false;
	}

	public boolean WifiEnabled(){
		try{
			WifiManager wifi= (WifiManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			Log.d(TAG, "WifiEnabled=" + String.valueOf(wifi.isWifiEnabled()));
			// Reports whether the Wi-Fi radio is switched on, whether or not it is connected.
			return wifi.isWifiEnabled();
		}
		catch( Exception e ){
			Log.d(TAG, "WifiEnabled : exception");
			Log.d(TAG, "WifiEnabled=false.");
			return false;
		}
	}

	public boolean MobileDataAllowed(){
		boolean enabled= false;

		Context context= getApplicationContext();
		if( context!=null ){
			// When the setting is absent, the default of 1 makes this report true.
			enabled= Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 1)==1;
			Log.d(TAG, "MobileDataAllowed : " + String.valueOf(enabled));
		}
		else{
			Log.d(TAG, "MobileDataAllowed : context is null");
		}

		return enabled;
	}

	@Override
	protected void onPause(){
		super.onPause();

		// stop receiving signal strength.
		listenPhoneStateListener(PhoneStateListener.LISTEN_NONE);
	}

	@Override
	protected void onResume(){
		super.onResume();

		// start receiving signal strength.
		listenPhoneStateListener(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	private void listenPhoneStateListener( int option ){
		Context context= getApplicationContext();
		// Does nothing before registerPhoneStateListener has built the listener.
		if( context!=null && mPhoneStateListener!=null ){
			TelephonyManager manager= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if( null!=manager ){
				manager.listen(mPhoneStateListener, option);
			}
		}
	}

	private void registerPhoneStateListener( Activity activity ){
		mPhoneStateListener= new PhoneStateListener(){
			@Override
			public void onSignalStrengthsChanged( SignalStrength signalStrength ){
				super.onSignalStrengthsChanged(signalStrength);

				// getSignalStrength returns 0 on a null context or an exception, so a failed
				// reading also shows as 0.
				_strength= getSignalStrength(getApplicationContext(), signalStrength);

				if( _strength < 0 ){
					_strength= 0;
				}
				else if( _strength > 1 ){	// 1로 고정
					_strength= 1;
				}
			}
		};

		listenPhoneStateListener(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/**
	 * @param context
	 * @param ss
	 * @return float[0~1]
	 */
	public static float getSignalStrength( Context context, SignalStrength ss ){
		// SignalStrength.toString()의 값을 공백 단위로 분리
		String sig[]= ss.toString().split(" ");

		try{
			if( context!=null ){
				TelephonyManager tm= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				int type= tm.getNetworkType();

				if( TelephonyManager.NETWORK_TYPE_LTE==type ){
					// The LTE dBm is read as the tenth space-separated field of
					// SignalStrength.toString().
					int dBm= Integer.parseInt(sig[9]);
					// Readings of -2 or higher are replaced with -120, which maps to the band
					// floor of 0.25.
					if( -2<=dBm )
						dBm= -120;	// LTE dBm.

					// The result is piecewise linear in bands of 0.25. For example, -100 dBm gives
					// 0.75+0.25*norm(-105,-95,-100) = 0.75+0.125 = 0.875.
					if( -95<=dBm )
						return 1.0f;
					else if( -105<=dBm )
						return 0.75f+0.25f*norm(-105, -95, dBm);
					else if( -115<=dBm )
						return 0.5f+0.25f*norm(-115, -105, dBm);
					else
						return 0.25f+0.25f*norm(-120, -115, dBm);
				}
				else{
					// Converts the GSM ASU value to dBm. For example, ASU 10 gives -113+20 = -93,
					// which is at least -95, so the result is 1.0.
					int dBm= -113+2*ss.getGsmSignalStrength();
					// The value 99 is forced to -113, which gives 0.25+0.25*norm(-120,-108,-113) =
					// 0.25+0.25*7/12, about 0.396.
					if( 99==ss.getGsmSignalStrength() )
						dBm= -113;	// 2G, 3G : dbm

					if( -95<=dBm )
						return 1.0f;
					else if( -103<=dBm )
						return 0.75f+0.25f*norm(-103, -95, dBm);
					else if( -108<=dBm )
						return 0.5f+0.25f*norm(-108, -103, dBm);
					else
						return 0.25f+0.25f*norm(-120, -108, dBm);
				}
			}

			Log.d(TAG, "getSignalStrength : context is null");
		}
		catch( Exception e ){
			Log.d(TAG, "getSignalStrength : exception");
		}

		// Any connected reading gives at least 0.25, so 0 comes only from a null context or an
		// exception.
		return 0f;
	}

	// normalize : 0~1
	private static float norm( int min, int max, int val ){
		// Maps val linearly from min..max to 0..1 and clamps it. For example,
		// norm(-120,-108,-114) gives 6/12 = 0.5.
		if( val<=min )
			return 0f;
		else if( val>=max )
			return 1f;
		else return (float)(val-min)/(max-min);
	}
}
