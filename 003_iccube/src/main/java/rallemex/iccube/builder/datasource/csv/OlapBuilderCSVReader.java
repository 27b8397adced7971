package rallemex.iccube.builder.datasource.csv;

public class OlapBuilderCSVReader {
}
