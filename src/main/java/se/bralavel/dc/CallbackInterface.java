package se.bralavel.dc;

import se.bralavel.dc.base.BArg;

/**
 * The callback interface is used by {@link DCApi DCApi}
 * to send events up to the rest of the system.
 *
 * The callback is registered in the {@link DCApi constructor} of DCApi.
 *
 * @see DCApi#DCApi(CallbackInterface)
 */
public interface CallbackInterface {
	/**
	 * This is the single callback into the system from the engine
	 *
	 * @param dcArg
	 *            Describing the event
	 * @return The BArg handed back to the caller of {@link DCApi#callback(BArg)}
	 */
	public BArg callback(BArg dcArg);
}
