/*
 * Immutable record pairing a component with a time and a float weight. It has value equality and a
 * hash built from all three fields, so instances work as map keys or set members.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class AppUsage {
	
	public final ComponentName component;
	public final long time;
	public final float weight;

	public AppUsage(ComponentName component, long time, float weight) {
		this.component = component;
		this.time = time;
		this.weight = weight;
	}
	
	/**
	 * Parses the flattened "package/class" form. ComponentName.unflattenFromString returns null
	 * when the string has no slash, which leaves component null; equals and hashCode both handle
	 * that case.
	 */
	public AppUsage(String component, long time, float weight) {
		this(ComponentName.unflattenFromString(component), time, weight);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AppUsage other = (AppUsage) obj;
		if (component == null) {
			if (other.component != null)
				return false;
		} else if (!component.equals(other.component))
			return false;
		if (time != other.time)
			return false;
		// Comparing the bit patterns makes NaN equal to NaN and makes 0.0f differ from -0.0f,
		// which keeps equals consistent with hashCode.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((component == null) ? 0 : component.hashCode());
		// XOR of the high and low halves lets all 64 bits of time affect the 32-bit hash.
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("; activity:").append(component);
		sb.append("; time:").append(time);
		// BigDecimal prints the exact binary value of the float, so 0.1f appears as
		// 0.100000001490116119384765625.
		sb.append("; weight:").append(new BigDecimal(weight));
		sb.append("]");
		return sb.toString();
	}	
}
