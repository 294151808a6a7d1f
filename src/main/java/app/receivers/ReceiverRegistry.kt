/*
 * Registers broadcast receivers on the application context in two ways: a fixed list that is
 * registered and unregistered as a group, and trigger-driven receivers created on demand for the
 * receiver type mapped from a trigger's data type. Trigger receivers are recorded by type in the
 * receiver-type repository and as instances in the broadcast-receiver repository, so
 * unregisterTrigger can find the instance to remove. Both trigger methods lock on
 * receiverRepository, so each check and its updates happen together.
 */
package app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import app.device.DeviceSdk
import app.device.SdkLog
import app.events.maps.ReceiverTypeMapper
import app.state.maps.DozeReceiver
import app.state.maps.FilteredReceiver
import app.state.maps.ReceiverFactory
import app.state.maps.ScreenReceiver
import app.task.store.Repository
import app.task.store.ReceiverTypeRepository
import app.task.store.ReceiverTypeRepositoryApi
import app.trigger.Trigger

class ReceiverRegistry(
	private val context: Context,
	private val factory: ReceiverFactory,
	private val receiverRepository: ReceiverTypeRepositoryApi,
	private val broadcastReceiverRepository: Repository,
	private val receiverTypeMapper: ReceiverTypeMapper
	) {
	/**
	 * sdkVersion is the minimum API level: 0 registers everywhere, and 23 registers only on
	 * Marshmallow or later.
	 */
	private val receivers = listOf(
		ReceiverEntry(ScreenReceiver(), 0),
		ReceiverEntry(DozeReceiver(), 23)
	)

	fun registerAll() {
		receivers.forEach { (receiver, sdkVersion) ->
			if (sdkVersion >= 23) {
				if (DeviceSdk().isAtLeastMarshmallow()) {
					registerReceiver(receiver)
				}
			} else {
				registerReceiver(receiver)
			}
		}
	}

	fun unregisterAll() {
		// Unregisters every fixed receiver, registered or not; Android rejects an unregistered one
		// with IllegalArgumentException, which unregisterReceiver logs.
		receivers.forEach { (receiver) ->
			unregisterReceiver(receiver)
		}
	}

	fun unregisterTrigger(trigger: Trigger) {
		synchronized(receiverRepository) {
			// Returns without change when the data type maps to no receiver type.
			val receiverType = receiverTypeMapper.map(trigger.dataType()) ?: return
			// Requires receiverRepository to be a ReceiverTypeRepository. After this check the
			// type is removed even when no instance was stored, so registerTrigger can add it
			// again.
			if ((receiverRepository as ReceiverTypeRepository).hasReceiver(receiverType)) {
				val receiver = broadcastReceiverRepository.getReceiver(receiverType)
				if (receiver != null) {
					broadcastReceiverRepository.unregister(receiverType)
					unregisterReceiver(receiver)
				} else {
					SdkLog.warn(
						TAG,
						"Receiver type for " + trigger.dataType() + " not registered"
					)
				}
				(receiverRepository as ReceiverTypeRepository).removeReceiver(receiverType)
			}
		}
	}

	fun registerTrigger(trigger: Trigger) {
		synchronized(receiverRepository) {
			val receiverType = receiverTypeMapper.map(trigger.dataType())
			SdkLog.debug(TAG, "Try to register $receiverType")
			// Skips unmapped and already-registered types, so a type gets at most one receiver;
			// both cases log the same warning.
			if (receiverType != null && !(receiverRepository as ReceiverTypeRepository).hasReceiver(receiverType)) {
				val receiver = factory.createReceiver(receiverType)
				registerReceiver(receiver)
				(receiverRepository as ReceiverTypeRepository).addReceiver(receiverType)
				broadcastReceiverRepository.register(receiverType, receiver)
			} else {
				SdkLog.warn(TAG, "Not receiver type for " + trigger.dataType())
			}
		}
	}

	private fun unregisterReceiver(receiver: BroadcastReceiver) {
		SdkLog.debug(
			TAG,
			"Unregister " + receiver.javaClass.name
		)
		try {
			// Unregister.
			context.applicationContext.unregisterReceiver(receiver)
			SdkLog.debug(TAG, "******** Unregister " + receiver.javaClass.name)
		} catch (e: IllegalArgumentException) {
			SdkLog.warn(
				TAG,
				"Error unregistering " + receiver.javaClass.name,
				e.toString()
			)
		}
	}

	private fun registerReceiver(receiver: BroadcastReceiver) {
		SdkLog.debug(
			TAG,
			"Register " + receiver.javaClass.name
		)
		try {
			// Each receiver must implement FilteredReceiver to supply its filter; the catch covers
			// only IllegalArgumentException.
			context.applicationContext.registerReceiver(
				receiver,
				(receiver as FilteredReceiver).intentFilter()
			)
		} catch (e: IllegalArgumentException) {
			SdkLog.warn(
				TAG,
				"Error registering " + receiver.javaClass.name,
				e.toString()
			)
		}
	}

	private data class ReceiverEntry(val receiver: BroadcastReceiver, val sdkVersion: Int)

	companion object {
		private const val TAG = "ReceiverRegistry"
	}
}
