package com.melrevio.mobile.passengercore.task;

/**
 * Arrival of the taxi as the service's status code. The screens take its responder; the status
 * itself is asked through MainBL's GETSTATUS.
 */
public class ServiceArrivedNewTask {
	public static interface ServiceArrivedNewResponder {
		public void serviceArrivedSend(String status);
	}
}
