/*
 * Turns accelerometer readings into shake callbacks. It registers with the sensor service on
 * construction and samples at most once every 70 ms. A shake is reported when the change between
 * consecutive samples, divided by the elapsed time, reaches the threshold. unregister clears the
 * listening flag and pause keeps it, so resume re-registers only after a pause.
 */
package net.teldemex.tg.function.game.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
	private  long lastTime;
    private  float lastX;
    private  float lastY;
    private float lastZ;
    private Context context;
   
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private OnShakeListener listener;
    private boolean listening;

public ShakeDetector(Context context){
    this.context=context;
    register();
}
	/**
	 * If the sensor service or accelerometer is missing, listening stays false, so resume does
	 * nothing.
	 */
	public void register(){
        sensorManager=(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if(sensorManager!=null){
        	accelerometer=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);   	
        }
        if(accelerometer!=null){
    	  sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    	  listening = true;
           }	
	}
	
	public void unregister(){
		sensorManager.unregisterListener(this);
		listening = false;
	}

	/** Stops listening while the screen is away; resume() listens again if it was listening. */
	public void pause(){
		sensorManager.unregisterListener(this);
	}

	public void resume(){
		if(listening){
			register();
		}
	}
	
	public void setOnShakeListener(OnShakeListener listener){
        this.listener=listener;
	}
	public interface OnShakeListener{
		public void onShake();
	}


	@Override
	public void onSensorChanged(SensorEvent event) {
		 long currentTime=System.currentTimeMillis();
	        long timeInterval=currentTime-lastTime;
	        if (timeInterval< 70)//限制取样的频率，数值越大取样频率越低  
	            return;
	        lastTime=currentTime;
	        float x=event.values[0];
	        float y=event.values[1];
	        float z=event.values[2];
	        
	        float deltaX=x-lastX;
	        float deltaY=y-lastY;
	        float deltaZ=z-lastZ;
	        
	        lastX=x;
	        lastY = y; 
	        lastZ = z; 
	        // Example: deltas of 12 on each axis over 100 ms give sqrt(432)≈20.8, then /100*10000
	        // ≈ 2078, which counts as a shake. The same deltas over 200 ms give about 1039, which
	        // does not.
	        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ  
	                * deltaZ) / timeInterval * 10000; 
	        if(speed>=2000){
	        	listener.onShake();
	        }	
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
}
