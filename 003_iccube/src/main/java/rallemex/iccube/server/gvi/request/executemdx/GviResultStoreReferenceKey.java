/*
 * Cache key for a stored GVI MDX result. Two keys match only when they are the same concrete class
 * and carry equal MDX text, selection contents, cell count limit, tidy row limit and timeout. The
 * same fields feed the hash, the memory estimate and the string-only cache info that
 * asMdxResultCacheInfo builds on demand.
 */
package rallemex.iccube.server.gvi.request.executemdx;

import com.google.gson.Gson;

import rallemex.common.system.CdRamUsageEstimator;
import rallemex.iccube.olap.component.context.cache.OlapMdxResultCacheInfo;
import rallemex.iccube.olap.component.context.cache.OlapMdxResultCacheInfoGvi;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCacheKey;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreReferenceKey;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public abstract class GviResultStoreReferenceKey extends OlapResultStoreReferenceKey {

	/**
	 * One memoized shallow size is shared by every instance and subclass. -1 means not yet
	 * measured, and the first sizeOf call stores it.
	 */
	private static long SHALLOW_SIZE_OF = -1;

	private final String mdx;

	@Nullable
	private final String[] initialSelection;

	@Nullable
	private final Integer cellCountMax;

	@Nullable
	private final Integer tidyMaxRowCount;

	@Nullable
	private final Integer timeoutS;

	public GviResultStoreReferenceKey( String mdx,
									   @Nullable String[] initialSelection,
									   @Nullable Integer cellCountMax,
									   @Nullable Integer tidyMaxRowCount,
									   @Nullable Integer timeoutS ) {
		this.mdx = mdx;
		this.initialSelection = initialSelection;
		this.cellCountMax = cellCountMax;
		this.tidyMaxRowCount = tidyMaxRowCount;
		this.timeoutS = timeoutS;
	}

	@Override
	public long sizeOf() {
		// The result is the cached shallow size plus the estimated size of the MDX string alone.
		long size =
			SHALLOW_SIZE_OF != -1 ? SHALLOW_SIZE_OF : ( SHALLOW_SIZE_OF = CdRamUsageEstimator.shallowSizeOf( this ) );
		size += CdRamUsageEstimator.sizeOf( mdx );
		return size;
	}

	public String getMdx() {
		return mdx;
	}

	public int getMdxSize() {
		return mdx.length();
	}

	/**
	 * Each nullable field becomes a string or null. The selection array becomes a JSON array
	 * through Gson, and numbers go through String.valueOf, so a cellCountMax of 500 gives "500".
	 */
	public OlapMdxResultCacheInfo asMdxResultCacheInfo( OlapResultCacheKey cache ) {
		String initialSelection = this.initialSelection != null ? new Gson().toJson( this.initialSelection ) : null;
		String cellCountMax = this.cellCountMax != null ? String.valueOf( this.cellCountMax ) : null;
		String tidyMaxRowCount = this.tidyMaxRowCount != null ? String.valueOf( this.tidyMaxRowCount ) : null;
		String timeoutS = this.timeoutS != null ? String.valueOf( this.timeoutS ) : null;
		return new OlapMdxResultCacheInfoGvi( cache, mdx, initialSelection, cellCountMax, tidyMaxRowCount, timeoutS );
	}

	@Override
	public boolean equals( Object o ) {
		if ( this == o )
			return true;
		// Using getClass keeps keys of different subclasses apart even when every field matches.
		if ( o == null || getClass() != o.getClass() )
			return false;
		GviResultStoreReferenceKey that = (GviResultStoreReferenceKey) o;
		// Arrays.equals compares selections by content, so separately built arrays with the same
		// strings match, and two nulls match.
		return Objects.equals( mdx, that.mdx ) && Arrays.equals( initialSelection, that.initialSelection ) &&
			   Objects.equals( cellCountMax, that.cellCountMax ) &&
			   Objects.equals( tidyMaxRowCount, that.tidyMaxRowCount ) && Objects.equals( timeoutS, that.timeoutS );
	}

	@Override
	public int hashCode() {
		int result = Objects.hash( mdx, cellCountMax, tidyMaxRowCount, timeoutS );
		// The array is hashed by content on its own, because Objects.hash would use its identity
		// hash and disagree with equals.
		result = 31 * result + Arrays.hashCode( initialSelection );
		return result;
	}

}
