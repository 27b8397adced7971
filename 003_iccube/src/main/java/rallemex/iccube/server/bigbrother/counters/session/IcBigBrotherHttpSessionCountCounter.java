/*
 * Reports the number of open HTTP sessions as a counter in the "Session" group, summed when
 * aggregated and shown with thousands separators in MDX. When the server has no HTTP component,
 * collect yields 0, so the counter still works in setups without one.
 */
package rallemex.iccube.server.bigbrother.counters.session;

import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;
import rallemex.iccube.server.http.IcCubeHttpComponent;

import org.jetbrains.annotations.Nullable;

public class IcBigBrotherHttpSessionCountCounter implements IcBigBrotherCounter
{
   private final String name = "HTTP Session Count";
   @Nullable
   private final IcCubeHttpComponent httpComponent;

   public IcBigBrotherHttpSessionCountCounter(@Nullable IcCubeHttpComponent httpComponent)
   {
      this.httpComponent = httpComponent;
   }

   @Override
   public String getGroupName()
   {
      return "Session";
   }

   @Override
   public String prettyFormat(double value)
   {
      return String.format("%d", Long.valueOf(Math.round(value)));
   }

   @Override
   public String getMDXFormat()
   {
      return "FORMAT_STRING='#,###'";
   }

   @Override
   public Type getValueType()
   {
      return IcBigBrotherCounter.Type.SUM;
   }

   @Override
   public String getBeanName()
   {
      return name;
   }

   @Override
   public String getDescription()
   {
      return "Returns the number of open HTTP sessions.";
   }

   @Override
   public double collect()
   {
      if (httpComponent != null)
         return httpComponent.getHttpSessionCount();

      return 0;
   }
}
