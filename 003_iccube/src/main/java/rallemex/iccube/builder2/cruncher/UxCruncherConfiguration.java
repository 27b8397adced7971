package rallemex.iccube.builder2.cruncher;

public class UxCruncherConfiguration {
}
