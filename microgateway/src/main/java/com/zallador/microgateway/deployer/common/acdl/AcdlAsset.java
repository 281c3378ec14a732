package com.zallador.microgateway.deployer.common.acdl;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.zallador.microgateway.deployer.common.acdl.AcdlConstants.SAGAssetType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * Jackson reads and writes fields directly; getters and setters are ignored, so the prefixing in
 * setName and setType does not apply during deserialization.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, creatorVisibility = Visibility.NONE)
public class AcdlAsset
{
    @JacksonXmlProperty(isAttribute = true)
    private String                   name;

    @JacksonXmlProperty(isAttribute = true)
    private String                   displayName;

    @JacksonXmlProperty(isAttribute = true, localName = "isDeployable")
    private Boolean                  deployable;

    /**
     * The type is not serialized; it only affects the name prefix applied through the setters.
     */
    @JsonIgnore
    private SAGAssetType              type;

    @JacksonXmlProperty(localName = "implementation.generic", namespace = "http://namespaces.zallador.com/acdl/1.0")
    private AcdlAssetImplementation  implementation;

    @JacksonXmlProperty(localName = "others")
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<Object>            others          = new ArrayList<Object>();

    @JacksonXmlProperty(localName = "dependsOn", namespace = "http://namespaces.zallador.com/acdl/1.0")
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<AcdlAssetDependency> dependencies    = new ArrayList<AcdlAssetDependency>();

    @JacksonXmlProperty(localName = "property", namespace = "http://namespaces.zallador.com/acdl/1.0")
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<AcdlAssetProperty>  properties      = new ArrayList<AcdlAssetProperty>();

    public AcdlAsset()
    {
        // The no-argument constructor marks the asset deployable by default, as do the
        // constructors without a deployable argument.
        this(null, null, null, true);
    }

    public AcdlAsset(String name, String displayName)
    {
        this(name, displayName, null, true);
    }

    public AcdlAsset(String name, String displayName, SAGAssetType type)
    {

        this(name, displayName, type, true);
    }

    public AcdlAsset(String name, String displayName, Boolean deployable)
    {
        this(name, displayName, null, deployable);
    }

   /**
     * Construct an AcdlAsset with all objects
     * @param name
     * @param displayName
     * @param type
     * @param deployable
     */

    public AcdlAsset(String name, String displayName, SAGAssetType type, Boolean deployable)
    {
        // The constructor stores the name as given, without the type prefix that setName and
        // setType add.
        this.name = name;
        this.type = type;
        this.displayName = displayName;
        this.deployable = deployable;
    }

    /**
     * Get asset name
     * @return
     */
    public String getName()
    {
        return name;
    }

    /**
     * Set asset name, prefixed with the asset type if one is set
     * @param name
     */
    public void setName(String name)
    {
        // With type set, the prefix is prepended to the given name, e.g. a prefix of "x:" and a
        // name "a" store "x:a".
        if (type != null)
            this.name = type.getType() + name;
        else
            this.name = name;
    }

    /**
     * Get asset display name
     * @return
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Set asset display name
     * @param displayName
     */
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * is asset deployable
     * @return
     */
    public Boolean getDeployable()
    {
        return deployable;
    }

    /**
     * Set asset deployable
     * @param deployable
     */
    public void setDeployable(Boolean deployable)
    {
        this.deployable = deployable;
    }

    /**
     * Get asset type
     * @return
     */
    public SAGAssetType getType()
    {
        return type;
    }

    /**
     * Set asset type
     * @param type
     */
    public void setType(SAGAssetType type)
    {
        // The prefix of the previous type is replaced, so it never stacks; a null type drops it.
        if (name != null && this.type != null && name.startsWith(this.type.getType()))
            name = name.substring(this.type.getType().length());
        this.type = type;
        if (name != null && type != null)
            name = type.getType() + this.name;
    }

    /**
     * Get asset implementation object
     * @return
     */
    public AcdlAssetImplementation getImplementation()
    {
        return implementation;
    }

    /**
     * Set asset implementation object
     * @param implementation
     */
    public void setImplementation(AcdlAssetImplementation implementation)
    {
        this.implementation = implementation;
    }

    /**
     * Set asset implementation by specifying implementation type string
     * @param implementationType
     */
    public void setImplementation(String implementationType)
    {
        setImplementation(new AcdlAssetImplementation(implementationType));
    }

    /**
     * Adds a property to this asset.
     * If the property with the specified name exists already, the existing property is replaced with a new property.
     * @param propertyName The name of the property.
     * @param propertyValue The value to the property.
     */
    public void applyProperty(String propertyName, String... propertyValue)
    {
        applyProperty(propertyName, false, propertyValue);
    }

    /**
     * Adds a property to this asset.
     * If the property with the specified name exists already, the existing property is replaced with a new property.
     * @param propertyName The name of the property.
     * @param propertyIsSecret Flag indicating if the property is secured.
     * @param propertyValue The value to the property.
     */
    public void applyProperty(String propertyName, Boolean propertyIsSecret, String... propertyValue)
    {
        applyProperty(propertyName, null, propertyIsSecret, propertyValue);
    }

    /**
     * Adds a property to this asset.
     * If the property with the specified name exists already, the existing property is replaced with a new property.
     * @param propertyName The name of the property.
     * @param propertyType The property type/data type.
     * @param propertyIsSecret Flag indicating if the property is secured.
     * @param propertyValue The value to the property.
     */
    public void applyProperty(String propertyName, String propertyType, Boolean propertyIsSecret, String... propertyValue)
    {
        // Construct a new property
        AcdlAssetProperty assetProperty = new AcdlAssetProperty(propertyName);
        assetProperty.setSecure(propertyIsSecret);
        assetProperty.setType(propertyType);
        // Values are added one by one so addValue sets many to true once there are two or more
        // values.
        for (String value : propertyValue)
            assetProperty.addValue(value);

        applyProperty(assetProperty);
    }

    /**
     * Adds a property to this asset.
     * If the property with the same name exists, the property is removed and replaced with this one.
     * @param assetProperty The property object to add.
     */
    public void applyProperty(AcdlAssetProperty assetProperty)
    {
        // Check if this property exists already
        int index = -1;
        // The search is linear on the name. A property with a null name throws
        // NullPointerException when an existing entry is compared.
        for (int i = 0; i < properties.size(); i++)
        {
            AcdlAssetProperty currProperty = properties.get(i);
            if (currProperty.getName().equals(assetProperty.getName()))
            {
                index = i;
                break;
            }
        }

        // Replacing in place keeps the original position of a property that is already present.
        if (index == -1)
            properties.add(assetProperty);
        else if (index >= 0)
            properties.set(index, assetProperty);
    }

    /**
     * Get the list of properties for this asset.
     * @return A list of asset properties.
     */
    public List<AcdlAssetProperty> getProperties()
    {
        // Returns a copy, so changes to the list do not affect the asset; the elements themselves
        // are shared.
        return new ArrayList<AcdlAssetProperty>(properties);
    }

    /**
     *
     * @Summary
     *
     * This method adds external dependency to acdl
     *
     * @param assetDep instance of AcdlAssetDependency
     * @return  True if dependency is added on success else false
     *
     */

    public boolean applyDependency(AcdlAssetDependency assetDep)
    {
         // Native dependencies are never recorded.
         if (assetDep.isNative())
            return false;

        // Duplicates are found through AcdlAssetDependency.equals, that is dependency string plus
        // logical server.
        if (dependencies.contains(assetDep))
           return false;

        return dependencies.add(assetDep);
    }

    /**
     * Removes a dependency from this asset.
     * @param assetDep The dependency to remove.
     * @return True if the dependency was present and removed, otherwise false.
     */
    public boolean removeDependency(AcdlAssetDependency assetDep)
    {
        // Removes only the first entry equal to the argument.
        if (dependencies.contains(assetDep))
            return dependencies.remove(assetDep);

        return false;
    }

    /**
     * Get the list of dependencies for this asset.
     * @return A list of asset dependencies.
     */
    public List<AcdlAssetDependency> getDependencies()
    {
        return new ArrayList<AcdlAssetDependency>(dependencies);
    }


    /**
     * Adds an object element for this asset. The object element can be of any type.
     * @param objElement An object instance.
     */
    public void addOther(Object objElement)
    {
        others.add(objElement);
    }

    /**
     * Get the complete list elements for the tag &lt;others&gt; for this asset.
     * @return A list of element objects.
     */
    public List<Object> getOthers()
    {
        return new ArrayList<Object>(others);
    }

    /**
     * Sorts the dependencies by name, dropping those with the same name, and sorts the values of each property.
     */
    public void organize()
    {
        // Organize the tree information - Dependencies
        TreeSet<AcdlAssetDependency> dependencyTreeSet = new TreeSet<AcdlAssetDependency>(new AcdlAsset.DependencyComparator());
        // The comparator looks only at the dependency string, so entries that differ only in
        // logical server collapse to the first one kept. Null dependency strings throw
        // NullPointerException.
        dependencyTreeSet.addAll(dependencies);
        dependencies.clear();
        dependencies.addAll(dependencyTreeSet);
        
        // Organize the properties
        for (AcdlAssetProperty assetProperty : properties)
            assetProperty.organize();
    }


    /**
     * Orders by name only; a null name throws NullPointerException.
     */
    public static class PropertyComparator implements Comparator<AcdlAssetProperty> 
    {
        public int compare(AcdlAssetProperty element1, AcdlAssetProperty element2) 
        {
            return element1.getName().compareTo(element2.getName());
        }
    }

    public static class DependencyComparator implements Comparator<AcdlAssetDependency> 
    {
        public int compare(AcdlAssetDependency element1, AcdlAssetDependency element2) 
        {
            return element1.getDependency().compareTo(element2.getDependency());
        }
    }
    
    /**
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // The hash includes others, dependencies and properties in their current order, while
        // equals compares them as ordered lists.
        result = prime * result + ((dependencies == null) ? 0 : dependencies.hashCode());
        result = prime * result + ((deployable == null) ? 0 : deployable.hashCode());
        result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
        result = prime * result + ((implementation == null) ? 0 : implementation.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((others == null) ? 0 : others.hashCode());
        result = prime * result + ((properties == null) ? 0 : properties.hashCode());
        return result;
    }

    /**
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;

        boolean result = false;

        // Only objects of exactly the same class can be equal; subclasses never match.
        if (getClass() == obj.getClass())
        {
            result = true;
            AcdlAsset rhs = (AcdlAsset) obj;

            // The type field is not compared, since its effect is already carried in the name.
            if (!AcdlManager.isEqual(name, rhs.getName()))
                result = false;
            else if (!AcdlManager.isEqual(displayName, rhs.getDisplayName()))
                result = false;
            else if (!AcdlManager.isEqual(deployable, rhs.getDeployable()))
                result = false;
            else if (!AcdlManager.isEqual(implementation, rhs.getImplementation()))
                result = false;
            else if (!AcdlManager.isEqual(others, rhs.getOthers()))
                result = false;
            else if (!AcdlManager.isEqual(dependencies, rhs.getDependencies()))
                result = false;
            else if (!AcdlManager.isEqual(properties, rhs.getProperties()))
                result = false;
        }
        return result;
    }

    /**
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return String.format("AcdlAsset: (Name=%s, DisplayName=%s, Deployable=%b, Implementation=%s, Dependencies=%s, Properties=%s, Others=%s)",
            name, displayName, deployable, implementation, dependencies, properties, others);
    }
}
