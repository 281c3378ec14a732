package com.zallador.microgateway.deployer.common.acdl;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, creatorVisibility = Visibility.NONE)
public class AcdlAssetProperty
{
    @JacksonXmlProperty(isAttribute = true)
    private String              name;

    @JacksonXmlProperty(isAttribute = true, localName = "data_type")
    private String              type;

    @JacksonXmlProperty(isAttribute = true)
    private Boolean             many;

    @JacksonXmlProperty(isAttribute = true, localName = "isSecure")
    private Boolean             secure;

    @JacksonXmlProperty(isAttribute = true)
    private String              displayName;

    @JacksonXmlProperty(localName = "value", namespace = "http://namespaces.zallador.com/acdl/1.0")
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<String>        values          = new ArrayList<String>();


    public AcdlAssetProperty()
    {
        this(null);
    }

    public AcdlAssetProperty(String name)
    {
        this.name = name;
        this.displayName = name;
        // A new property starts as single-valued and non-secure, with its display name the same as
        // its name.
        this.many        = false;
        this.type        = null;
        this.secure      = false;
    }

    /**
     * Get property name.
     * @return The property name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Set property name.
     * @param name The property name.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Get property display name.
     * @return The property display name.
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Set property display name.
     * @param displayName The property display name.
     */
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * Get property type.
     * @return The property type string stored.
     */
    public String getType()
    {
        return type;
    }

    /**
     * Set property type.
     * @param type The property type.
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Get if property has multiple values or only one value.
     * @return Returns true if this property has multiple values otherwise false.
     */
    public Boolean getMany()
    {
        return many;
    }

    /**
     * Set if property has multiple values.
     * @param many A true/false flag indicating if property has multiple values.
     */
    public void setMany(Boolean many)
    {
        this.many = many;
    }

    /**
     * Indicate if the property is secure/confidential.
     * @return Returns true if this property is secure/confidential information otherwise false.
     */
    public Boolean getSecure()
    {
        return secure;
    }

    /**
     * Indicate if the property is secure/confidential.
     * @param secure A true/false flag indicating if property is secure/confidential.
     */
    public void setSecure(Boolean secure)
    {
        this.secure = secure;
    }

    /**
     * Add a new value to this property
     * Automatically sets many dependent on the count of values
     * @param value A String name to add to the values of this property
     */
    public void addValue(String value)
    {
        values.add(value);
        // Once set to true, many is never cleared by this class's own methods; organize can drop
        // duplicates back to one value while many stays true.
        if (values.size() > 1)
        {
            many = true;
        }
    }

    /**
     * Get a list of values for this property.
     * @return Returns a list of values.
     */
    public List<String> getValues()
    {
        return new ArrayList<String>(values);
    }

    /**
     * Sorts the values of this property, dropping duplicates.
     */
    public void organize()
    {
        //Values
        TreeSet<String> valueTreeSet = new TreeSet<String>();
        // The TreeSet sorts values in natural string order and drops duplicates. A null value
        // throws NullPointerException.
        valueTreeSet.addAll(values);
        values.clear();
        values.addAll(valueTreeSet);
    }

    /**
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(name, type, many, secure, values, displayName);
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

        if (getClass() == obj.getClass()) {
            result = true;
            AcdlAssetProperty rhs = (AcdlAssetProperty) obj;

            if (!AcdlManager.isEqual(name, rhs.getName()))
                result = false;
            else if (!AcdlManager.isEqual(type, rhs.getType()))
                result = false;
            else if (!AcdlManager.isEqual(many, rhs.getMany()))
                result = false;
            else if (!AcdlManager.isEqual(secure, rhs.getSecure()))
                result = false;
            else if (!AcdlManager.isEqual(values, rhs.getValues()))
                result = false;
            else if (!AcdlManager.isEqual(displayName, rhs.getDisplayName()))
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
        StringBuilder buffer = new StringBuilder();
        buffer.append("AcdlAssetProperty: ");
        buffer.append("(Name=");
        buffer.append(this.name);
        buffer.append(", DisplayName=");
        buffer.append(this.displayName);
        buffer.append(", Type=");
        buffer.append(this.type);
        buffer.append(", Secure=");
        buffer.append(this.secure);
        buffer.append(", Many=");
        buffer.append(this.many);
        buffer.append(", Values=");
        buffer.append(this.values);
        buffer.append(")");

        return buffer.toString();
    }
}
