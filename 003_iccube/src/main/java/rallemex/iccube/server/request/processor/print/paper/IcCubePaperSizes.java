/*
 * Root XML element holding the configured paper sizes, with lookups by name and a combined ratio
 * list. validate rejects a null or empty list and then validates each size. The other methods use
 * the list without a null check, so they rely on validate having passed.
 */
package rallemex.iccube.server.request.processor.print.paper;

import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@XmlRootElement( name = "paperSizes" )
public class IcCubePaperSizes {
	@XmlElement( name = "paperSize", required = false )
	private List< IcCubePaperSize > paperSizes;

	public void validate() throws OlapConfigurationException {
		if( paperSizes == null || paperSizes.isEmpty() ) {
			throw new OlapConfigurationException( OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{ "paperSizes" } );
		}
		for( IcCubePaperSize paperSize : paperSizes ) {
			paperSize.validate();
		}
	}

	public boolean isEmpty() {
		return paperSizes.isEmpty();
	}

	public List< IcCubePaperSize > getPaperSizes() {
		return paperSizes;
	}

	public List< String > getNames() {
		List< String > names = new ArrayList<>();
		for( IcCubePaperSize paperSize : paperSizes ) {
			names.add( paperSize.getName() );
		}
		return names;
	}

	/**
	 * Exact, case-sensitive name match; with duplicate names the first in list order wins, and
	 * null means no match.
	 */
	public @Nullable IcCubePaperSize getPaperSize( String name ) {
		for( IcCubePaperSize paperSize : paperSizes ) {
			if( paperSize.getName().equals( name ) ) {
				return paperSize;
			}
		}
		return null;
	}

	/**
	 * Two ratios per paper size, in list order: portrait and then landscape for each.
	 */
	public List< IcCubePaperRatio > getRatios() {
		List< IcCubePaperRatio > ratios = new ArrayList<>();
		for( IcCubePaperSize paperSize : paperSizes ) {
			paperSize.getRatios( ratios );
		}
		return ratios;
	}
}
