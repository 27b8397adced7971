/*
 * Paper size definition bound from XML attributes: name, unit, width, height and four margins. The
 * "Ex" getters return raw doubles; the others return strings with the unit appended, and their
 * orientation variants swap width and height for landscape. getRatios adds the portrait and
 * landscape aspect ratios to a shared list. validate checks only name and unit.
 */
package rallemex.iccube.server.request.processor.print.paper;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.List;

@XmlRootElement( name = "paperSize" )
public class IcCubePaperSize {
	@XmlAttribute( name = "name", required = true )
	private String name;
	@XmlAttribute( name = "unit", required = true )
	private String unit;
	@XmlAttribute( name = "width", required = true )
	private double width;
	@XmlAttribute( name = "height", required = true )
	private double height;

	@XmlAttribute( name = "marginTop", required = true )
	private double marginTop;
	@XmlAttribute( name = "marginBottom", required = true )
	private double marginBottom;
	@XmlAttribute( name = "marginLeft", required = true )
	private double marginLeft;
	@XmlAttribute( name = "marginRight", required = true )
	private double marginRight;

	/**
	 * Only the two string attributes are checked; the numeric values are not range-checked.
	 */
	public void validate() throws OlapConfigurationException {
		if( CdStringUtils.isNullOrBlank( this.name ) ) {
			throw new OlapConfigurationException( OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{ "name" } );
		}
		if( CdStringUtils.isNullOrBlank( this.unit ) ) {
			throw new OlapConfigurationException( OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{ "unit" } );
		}
	}

	public String getName() {
		return name;
	}

	public String getWidth() {
		// Double to string, then unit: width 210 with unit "mm" gives "210.0mm".
		return width + unit;
	}

	public double getWidthEx() {
		return width;
	}

	/**
	 * "portrait" gives the width and "landscape" the height, in any case; any other value, null
	 * included, throws.
	 */
	public String getWidth( String orientation ) {
		if( "portrait".equalsIgnoreCase( orientation ) ) {
			return width + unit;
		} else if( "landscape".equalsIgnoreCase( orientation ) ) {
			return height + unit;
		} else throw new RuntimeException( "internal error : unexpected paper orientation (" + orientation + ")" );
	}

	public String getHeight() {
		return height + unit;
	}

	public double getHeightEx() {
		return height;
	}

	public double getMarginTopEx() {
		return marginTop;
	}

	public double getMarginBottomEx() {
		return marginBottom;
	}

	public double getMarginLeftEx() {
		return marginLeft;
	}

	public double getMarginRightEx() {
		return marginRight;
	}

	/**
	 * Unlike getWidth(String), this calls toLowerCase, so a null orientation throws
	 * NullPointerException instead of the RuntimeException below.
	 */
	public String getHeight( String orientation ) {
		if( "portrait".equals( orientation.toLowerCase() ) ) {
			return height + unit;
		} else if( "landscape".equals( orientation.toLowerCase() ) ) {
			return width + unit;
		} else throw new RuntimeException( "internal error : unexpected paper orientation (" + orientation + ")" );
	}

	public String getUnit() {
		return unit;
	}

	/**
	 * Appends two entries to the caller's list and returns that same list; e.g. 210 x 297 gives
	 * portrait about 0.707 and landscape about 1.414. A zero width or height yields Infinity or
	 * NaN, not an exception.
	 */
	public List< IcCubePaperRatio > getRatios( List< IcCubePaperRatio > ratios ) {
		ratios.add( new IcCubePaperRatio( this.name + " (Portrait)", this.width / this.height ) );
		ratios.add( new IcCubePaperRatio( this.name + " (Landscape)", this.height / this.width ) );
		return ratios;
	}
}
