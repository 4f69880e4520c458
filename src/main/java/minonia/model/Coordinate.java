package minonia.model;

/**
 * A position in space (x, y, z), as given by one source (a structure file,
 * a model or a structure alignment).
 */
public class Coordinate {
	private double x, y, z;
	private String source;

	public Coordinate(double x, double y, double z, String source) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.source = source;
	}

	public double getX() { return x; }

	public double getY() { return y; }

	public double getZ() { return z; }

	public String Source() { return source; }
}
