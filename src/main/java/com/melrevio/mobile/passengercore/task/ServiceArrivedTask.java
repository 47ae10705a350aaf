package com.melrevio.mobile.passengercore.task;

/**
 * Arrival of the taxi as a yes/no answer. The screens take its responder; the arrival itself is
 * asked through MainBL's GETSTATUS.
 */
public class ServiceArrivedTask {
	public static interface ServiceArrivedResponder {
		public void serviceArrivedSending();
		public void serviceArrivedSend(Boolean status);
		public void serviceArrivedCancelled();
	}
}
