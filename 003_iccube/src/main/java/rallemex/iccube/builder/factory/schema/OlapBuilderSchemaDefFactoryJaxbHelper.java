package rallemex.iccube.builder.factory.schema;

import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

/**
 * The JAXB listeners calling the IOlapBuilderJaxbListener beans when they are written to / read
 * from XML.
 */
public class OlapBuilderSchemaDefFactoryJaxbHelper {

    private static volatile boolean registered;

    private static final Marshaller.Listener MARSHALLER_LISTENER = new Marshaller.Listener() {
        @Override
        public void beforeMarshal(Object source) {
            if (source instanceof IOlapBuilderJaxbListener listener) {
                listener.beforeMarshal();
            }
        }
    };

    private static final Unmarshaller.Listener UNMARSHALLER_LISTENER = new Unmarshaller.Listener() {
        @Override
        public void afterUnmarshal(Object target, Object parent) {
            if (target instanceof IOlapBuilderJaxbListener listener) {
                listener.afterUnmarshal();
            }
        }
    };

    private OlapBuilderSchemaDefFactoryJaxbHelper() {
    }

    /**
     * Called once at start: from now on the marshallers / unmarshallers set up with setup() call
     * the listener beans.
     */
    public static void registerJaxbListeners() {
        registered = true;
    }

    public static boolean isRegistered() {
        return registered;
    }

    public static void setup(Marshaller marshaller) {
        if (registered) {
            marshaller.setListener(MARSHALLER_LISTENER);
        }
    }

    public static void setup(Unmarshaller unmarshaller) {
        if (registered) {
            unmarshaller.setListener(UNMARSHALLER_LISTENER);
        }
    }
}
