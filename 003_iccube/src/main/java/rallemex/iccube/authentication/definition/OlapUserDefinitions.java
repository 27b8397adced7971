package rallemex.iccube.authentication.definition;

import rallemex.iccube.pub.authentication.IOlapUserDefinitions;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The users of the icCube authentication service (file icCubeUsers.icc-users).
 */
@XmlRootElement(name = "icCubeUsers")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapUserDefinitions implements IOlapUserDefinitions {

    public static final int CURRENT_VERSION = 2;

    @XmlAttribute(name = "version")
    private @Nullable Integer version;

    @XmlElement(name = "user")
    private @Nullable List<OlapUserDefinition> users;

    public OlapUserDefinitions() {
    }

    public OlapUserDefinitions(final List<OlapUserDefinition> users) {
        this.version = CURRENT_VERSION;
        this.users = new ArrayList<>(users);
    }

    /**
     * Null (or &lt; 2) for the old format (not migrated).
     */
    @Nullable
    public Integer getVersion() {
        return version;
    }

    @Override
    public List<OlapUserDefinition> getDefinitions() {
        return getUserDefinitions();
    }

    /**
     * The (modifiable) users.
     */
    public List<OlapUserDefinition> getUserDefinitions() {
        if (users == null) {
            users = new ArrayList<>();
        }
        return users;
    }

    public void addUserDefinition(final OlapUserDefinition user) {
        getUserDefinitions().add(user);
    }
}
