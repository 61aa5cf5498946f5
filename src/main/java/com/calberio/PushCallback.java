/*
 * Receives MQTT client events from the Paho library and only writes them to the Android log under
 * the "mqtt" tag, keeping no state.
 */
package com.calberio;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class PushCallback implements MqttCallback{

	@Override
	public void connectionLost(Throwable arg0) {
		Log.i("mqtt", "connectionLost");
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken arg0) {
		Log.i("mqtt", "deliveryComplete");
	}

	@Override
	public void messageArrived(String topic, MqttMessage message)
			throws Exception {
		// Payload bytes are decoded with the platform's default charset.
		Log.i("mqtt", "message arrived -> "+ topic+" message ->"+ new String(message.getPayload()));
	}

}
