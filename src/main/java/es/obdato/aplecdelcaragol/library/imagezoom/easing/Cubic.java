package es.obdato.aplecdelcaragol.library.imagezoom.easing;

// "Cubic Out" easing
public class Cubic {
	/**
	 * With u = time/duration - 1, returns change*(u^3+1)+start; time 0 gives start, and time == duration
	 * gives start+change.
	 */
	public static float easeOut(float time, float start, float change, float duration) {
		return change * ((time = time / duration - 1) * time * time + 1) + start;
	}
}
