/*
 * Runs a GwtQuery fade-in or fade-out on a widget, using the effect's default duration unless the
 * caller passes one.
 */
package com.telnonix.gwtbliss.client.effect;

import static com.google.gwt.query.client.GQuery.$;

import com.google.gwt.user.client.ui.Widget;

public final class Effects {

	public static enum Effect {
		/**
		 * Both effects default to 500, the value handed to the fade calls.
		 */
		FADE_OUT(500), FADE_IN(500);

		int duration;

		private Effect(int duration) {
			this.duration = duration;
		}

		public int getDuration() {
			return duration;
		}
	}

	private Effects() {
	}

	public static void applyEffect(final Widget element, Effect effect,
			final int... duration) {
		int dur = effect.getDuration();
		// an explicitly passed duration overrides the effect's default
		if (duration != null && duration.length > 0) {
			// Only the first extra argument counts, so applyEffect(w, FADE_IN, 200, 900) fades
			// over 200.
			dur = duration[0];
		}

		switch (effect) {
		case FADE_IN:
			$(element).fadeIn(dur);
			break;
		case FADE_OUT:
			$(element).fadeOut(dur);
			break;
		// Any constant without a case here does nothing.
		default:
			break;
		}
	}
}
