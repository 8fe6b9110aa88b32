/*
 * Chooses and caches one direct I/O handler per service, keyed by that service's event callbacks
 * object. getInstance accepts only the physical name "TECLineDisplay" and the models LIUST-53,
 * LIUST-A10, WD-111 and LIUST-C10BI, and throws IllegalArgumentException for anything else. It
 * scans the static list for an entry whose callbacks are the same object (==), returns that
 * entry's handler, and otherwise builds a new one and appends it. deleteInstance removes the first
 * entry with the same callbacks, so a later getInstance call builds a fresh handler.
 */
package jpos.toshibatec.linedisplay.directIO;

import java.util.ArrayList;
import java.util.List;

import jpos.toshibatec.linedisplay.services.InstanceID_Info;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceDiscernment;

public class LineDisplayDirectIOFactory implements LineDisplayServiceConst {
	/**
	 * Holds InstanceID_Info entries pairing physical name, event callbacks and handler; it is
	 * created the first time getInstance matches a model.
	 */
	static List InstancesQue = null;

	static List ExInstancesQue = null;

	public static IDirectIO getInstance(
			LineDisplayServiceDiscernment lineDisplayDiscernment) {
		LIUSTA10SerialLineDisplayDirectIO InstanceLIUSTA10 = null;

		LIUST53SerialLineDisplayDirectIO InstanceLIUST53 = null;

		LIUWD111SerialLineDisplayDirectIO InstanceLIUWD111 = null;
		
		LIUSTC10SerialLineDisplayDirectIO InstanceLIUSTC10 = null;

		if (lineDisplayDiscernment.getPhysicalName().equals(
				"TECLineDisplay")) {
			if (lineDisplayDiscernment.getModelName().equals(
					"LIUST-53")) {
				// Lazily creates the shared list; deleteInstance returns early while it is still
				// null.
				if (InstancesQue == null) {
					InstancesQue = new ArrayList();
				}

				int count = InstancesQue.size();
				for (int i = 0; i < count; i++) {
					InstanceID_Info instanceID_Info = (InstanceID_Info) InstancesQue
							.get(i);

					// Compares by reference, so two services whose callback objects are equal but
					// distinct each get their own handler.
					if (lineDisplayDiscernment.getEventCallbacks() == instanceID_Info
							.getEventCallbacks()) {
						// The cast relies on the entry found for these callbacks having been
						// stored by this same branch.
						InstanceLIUST53 = (LIUST53SerialLineDisplayDirectIO) instanceID_Info
								.getTargetClass();
						break;
					}
				}

				// No entry matched: build a handler, which also fetches its device manager, and
				// register it so repeat calls with the same callbacks reuse it.
				if (InstanceLIUST53 == null) {
					InstanceLIUST53 = new LIUST53SerialLineDisplayDirectIO(
							lineDisplayDiscernment);

					InstanceID_Info instanceID_Info = new InstanceID_Info(
							lineDisplayDiscernment.getPhysicalName(),
							lineDisplayDiscernment.getEventCallbacks(),
							InstanceLIUST53);

					InstancesQue.add(instanceID_Info);
				}
				return InstanceLIUST53;
			} else if (lineDisplayDiscernment.getModelName().equals(
					"LIUST-A10")) {
				// Same lookup-or-create steps as the LIUST-53 branch, producing the LIUST-A10
				// handler.
				if (InstancesQue == null) {
					InstancesQue = new ArrayList();
				}

				int count = InstancesQue.size();
				for (int i = 0; i < count; i++) {
					InstanceID_Info instanceID_Info = (InstanceID_Info) InstancesQue
							.get(i);

					if (lineDisplayDiscernment.getEventCallbacks() == instanceID_Info
							.getEventCallbacks()) {
						InstanceLIUSTA10 = (LIUSTA10SerialLineDisplayDirectIO) instanceID_Info
								.getTargetClass();
						break;
					}
				}

				if (InstanceLIUSTA10 == null) {
					InstanceLIUSTA10 = new LIUSTA10SerialLineDisplayDirectIO(
							lineDisplayDiscernment);

					InstanceID_Info instanceID_Info = new InstanceID_Info(
							lineDisplayDiscernment.getPhysicalName(),
							lineDisplayDiscernment.getEventCallbacks(),
							InstanceLIUSTA10);

					InstancesQue.add(instanceID_Info);
				}
				return InstanceLIUSTA10;
			} else if (lineDisplayDiscernment.getModelName().equals(
					"WD-111")) {
				// Same steps again; the model name "WD-111" maps to the LIUWD111 handler.
				if (InstancesQue == null) {
					InstancesQue = new ArrayList();
				}

				int count = InstancesQue.size();
				for (int i = 0; i < count; i++) {
					InstanceID_Info instanceID_Info = (InstanceID_Info) InstancesQue
							.get(i);

					if (lineDisplayDiscernment.getEventCallbacks() == instanceID_Info
							.getEventCallbacks()) {
						InstanceLIUWD111 = (LIUWD111SerialLineDisplayDirectIO) instanceID_Info
								.getTargetClass();
						break;
					}
				}

				if (InstanceLIUWD111 == null) {
					InstanceLIUWD111 = new LIUWD111SerialLineDisplayDirectIO(
							lineDisplayDiscernment);

					InstanceID_Info instanceID_Info = new InstanceID_Info(
							lineDisplayDiscernment.getPhysicalName(),
							lineDisplayDiscernment.getEventCallbacks(),
							InstanceLIUWD111);

					InstancesQue.add(instanceID_Info);
				}
				return InstanceLIUWD111;
			} else if (lineDisplayDiscernment.getModelName().equals(
					"LIUST-C10BI")) {
				// Same steps again; the model name "LIUST-C10BI" maps to the LIUSTC10 handler.
				if (InstancesQue == null) {
					InstancesQue = new ArrayList();
				}

				int count = InstancesQue.size();
				for (int i = 0; i < count; i++) {
					InstanceID_Info instanceID_Info = (InstanceID_Info) InstancesQue
							.get(i);

					if (lineDisplayDiscernment.getEventCallbacks() == instanceID_Info
							.getEventCallbacks()) {
						InstanceLIUSTC10 = (LIUSTC10SerialLineDisplayDirectIO) instanceID_Info
								.getTargetClass();
						break;
					}
				}

				if (InstanceLIUSTC10 == null) {
					InstanceLIUSTC10 = new LIUSTC10SerialLineDisplayDirectIO(
							lineDisplayDiscernment);

					InstanceID_Info instanceID_Info = new InstanceID_Info(
							lineDisplayDiscernment.getPhysicalName(),
							lineDisplayDiscernment.getEventCallbacks(),
							InstanceLIUSTC10);

					InstancesQue.add(instanceID_Info);
				}
				return InstanceLIUSTC10;
			} else {
				// Reached when the physical name matches but the model is none of the four listed.
				throw new IllegalArgumentException();
			}

		} else {
			// Any physical name other than "TECLineDisplay" is rejected.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Removes the cached handler for these callbacks; it does nothing if the list was never
	 * created or holds no match.
	 */
	public static void deleteInstance(
			LineDisplayServiceDiscernment lineDisplayDiscernment) {
		if (lineDisplayDiscernment.getPhysicalName().equals(
				"TECLineDisplay")) {
			if (InstancesQue == null) {
				return;
			}

			int count = InstancesQue.size();
			for (int i = 0; i < count; i++) {
				InstanceID_Info instanceID_Info = (InstanceID_Info) InstancesQue
						.get(i);

				if (lineDisplayDiscernment.getEventCallbacks() == instanceID_Info
						.getEventCallbacks()) {
					// The loop stops right after removing an entry; carrying on would skip the
					// shifted next element and run past the cached count.
					InstancesQue.remove(i);
					break;
				}
			}
		} else {
			// Applies the same physical name check as getInstance.
			throw new IllegalArgumentException();
		}
	}
}
