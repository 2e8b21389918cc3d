package es.obdato.aplecdelcaragol.library.imagezoom.easing;

// "Cubic Out" easing
public class Cubic {
	/**
	 * With u = time/duration - 1, returns end*(u^3+1)+start; time 0 gives start, time == duration
	 * gives end+start, so end acts as the change in value.
	 */
	public static float easeOut(float time, float start, float end, float duration) {
		return end * ((time = time / duration - 1) * time * time + 1) + start;
	}
}
