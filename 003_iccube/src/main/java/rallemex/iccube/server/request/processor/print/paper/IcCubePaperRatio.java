package rallemex.iccube.server.request.processor.print.paper;

/**
 * A paper format and orientation with its width / height ratio, e.g. "A4 (Portrait)".
 */
public class IcCubePaperRatio {

	private final String name;
	private final double ratio;

	public IcCubePaperRatio( String name, double ratio ) {
		this.name = name;
		this.ratio = ratio;
	}

	public String getName() {
		return name;
	}

	public double getRatio() {
		return ratio;
	}
}
