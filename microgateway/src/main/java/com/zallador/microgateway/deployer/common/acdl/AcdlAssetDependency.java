package com.zallador.microgateway.deployer.common.acdl;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;
import com.zallador.microgateway.deployer.common.acdl.AcdlConstants.SAGApplicationNs;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, creatorVisibility = Visibility.NONE)
public class AcdlAssetDependency
{

    @JacksonXmlProperty(isAttribute=true)
    private String                      _logicalServer;

    @JacksonXmlText
    private String                      _dependency;

    @JsonIgnore
    private String                      _dependencyName;

    @JsonIgnore
    private SAGApplicationNs _dependencyNamespace;

    public AcdlAssetDependency()
    {
        this(null, null, null);
    }

    /**
     * The hashcode is calculated from the logical server name and the dependency.
     *
     * @return the hashcode.
     */
    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal dependencies always hash alike.
        int result = (_logicalServer != null) ? _logicalServer.hashCode() : 0;

        result = 31 * result
                + ((_dependency != null) ? _dependency.hashCode() : 0);

        return result;
    }

    /**
     * the constructor class where it initialises the dependency name and value.
     *
     * @param dependencyName : Dependency name
     * @param dependencyNamespace : Namespace of the dependency
     */

    public AcdlAssetDependency(String dependencyName, SAGApplicationNs dependencyNamespace)
    {
        this(dependencyName, dependencyNamespace, null);
    }


    /**
     * This method allows to construct an AcdlAssetDependency element using dependency name,
     * dependency namespace and the logical server name in the asset dependencies.
     * Initialises the dependency and the logical server name.
     * @param dependencyName: The name of the dependency.
     * @param dependencyNamespace : Namespace of the dependency which is used for qualified names. Can be null.
     * @param logicalServer: logical server name of the dependency.
     */
    public AcdlAssetDependency(String dependencyName, SAGApplicationNs dependencyNamespace, String logicalServer)
    {
        // Builds the qualified dependency string before the logical server is assigned.
        setDependency(dependencyName, dependencyNamespace);
        _logicalServer = logicalServer;
    }

    /**
     * This method allows to set the _dependencyName and the _dependencyNamespace.
     * Checks for namespace hence qualifies the dependencyName with namespace classifier, if the _dependencyNamespace is not null
     * Then sets the _dependency.
     * @param dependencyName: The name of the dependency.
     * @param dependencyNamespace : Namespace of the dependency which is used for qualified names.
     */
    public final void setDependency(String dependencyName, SAGApplicationNs dependencyNamespace)
    {
        this._dependencyName = dependencyName;
        this._dependencyNamespace = dependencyNamespace;

        // With a namespace, the stored dependency is the namespace abbreviation and colon followed
        // by the name. Without one, it is the bare name.
        if (_dependencyNamespace != null)
            _dependency = _dependencyNamespace.getNsAbbrColon() + this._dependencyName;
        else
            _dependency = _dependencyName;
    }


    /**
     * This method gives the dependency object.
     * @return _dependency.
     */
    public String getDependency()
    {
        return _dependency;
    }

    /**
     * This method allows to set the value of _logicalServer.
     * @param logicalServer
     */
    public void setLogicalServer(String logicalServer)
    {
        this._logicalServer = logicalServer;
    }

    /**
     * This method gets the value of logical server name.
     * @return _logicalServer.
     */
    public String getLogicalServer()
    {
        return _logicalServer;
    }

    /**
     * Verify whether the dependency is native.
     */
    public boolean isNative()
    {
        // Without a namespace, the dependency is never treated as native.
        if (_dependencyNamespace != null)
            return AcdlUtils.isNativeAsset(_dependencyName, _dependencyNamespace);
        else
            return false;
    }

    @Override
    public boolean equals(Object obj) {
    if (this == obj) {
        return true;
    }
    if (obj == null) {
        return false;
    }
    if (getClass() != obj.getClass()) {
        return false;
    }
    AcdlAssetDependency other = (AcdlAssetDependency) obj;
    // Equality uses only the qualified dependency string and the logical server; the name and
    // namespace fields are not compared on their own.
    if (_dependency == null) {
        if (other._dependency != null) {
            return false;
        }
    } else if (!_dependency.equals(other._dependency)) {
        return false;
    }
    if (_logicalServer == null) {
        if (other._logicalServer != null) {
            return false;
        }
    } else if (!_logicalServer.equals(other._logicalServer)) {
        return false;
    }
    return true;
}

    @Override
    public String toString()
    {
        return String.format("AcdlAssetDependency: (Dependency=%s, LogicalServer=%s)", _dependency, _logicalServer);
    }

}
