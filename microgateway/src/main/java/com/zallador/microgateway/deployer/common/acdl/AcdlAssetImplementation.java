package com.zallador.microgateway.deployer.common.acdl;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is a container class for the Asset Implementation.
 *
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, creatorVisibility = Visibility.NONE)
public class AcdlAssetImplementation
{
    @JacksonXmlProperty(isAttribute = true)
    private String                     type;

    @JacksonXmlProperty(localName = "implementationDetail", namespace = "http://namespaces.zallador.com/acdl/implDetails")
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<AcdlAssetImplementationDetail> implDetails = new ArrayList<AcdlAssetImplementationDetail>();

    public AcdlAssetImplementation()
    {
    }

    /**
     * @param type The implementation type.
     */
    public AcdlAssetImplementation(String type)
    {
        this.type = type;
    }

    /**
     * Get implementation type.
     *
     * @return The implementation type string stored.
     */
    public String getType()
    {
        return type;
    }

    /**
     * Set implementation type.
     *
     * @param type The implementation type.
     */
    public void setType(String type)
    {
        this.type = type;
    }


    /**
     * Adds an implementation detail, replacing an existing one with the same name.
     * @param implDetail
     */

    public void applyImplementationDetail(AcdlAssetImplementationDetail implDetail)
    {
        // Check if the Asset implementation detail exists already
        int index = -1;
        for (int i = 0; i < implDetails.size(); i++) {
            AcdlAssetImplementationDetail currImplDetail = implDetails.get(i);
            // The search is by detail name; a detail with a null name throws NullPointerException
            // when an existing entry is compared.
            if (currImplDetail.getName().equals(implDetail.getName())) {
                index = i;
                break;
            }
        }
        if (index == -1)
            implDetails.add(implDetail);
        else if (index >= 0)
            implDetails.set(index, implDetail);
    }


    /**
     * Adds an implementation detail built from a name and a value.
     * @param implDetailName
     * @param implDetailValue
     */

    public void applyImplementationDetail(String implDetailName, String implDetailValue) {
        applyImplementationDetail(new AcdlAssetImplementationDetail(implDetailName, implDetailValue));
    }


    public List<AcdlAssetImplementationDetail> getImplementationDetails() {
        return new ArrayList<AcdlAssetImplementationDetail>(implDetails);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Details are hashed as a set, as equals compares them.
        result = prime * result + ((implDetails == null) ? 0 : new HashSet<AcdlAssetImplementationDetail>(implDetails).hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;

        boolean result = false;

        if (getClass() == obj.getClass())
        {
            result = true;
            AcdlAssetImplementation rhs = (AcdlAssetImplementation) obj;

            // Implementation details are compared ignoring their order.
            if (!AcdlManager.isEqual(type, rhs.getType()))
                result = false;
            else if (!areImplementationDetailsEqual(implDetails, rhs.getImplementationDetails()))
                result = false;
        }
        return result;
    }

    /**
     * Compares two collections of implementation details, ignoring order.
     * @param implDetails1
     * @param implDetails2
     * @return
     */

    public boolean areImplementationDetailsEqual(Collection<AcdlAssetImplementationDetail> implDetails1, Collection<AcdlAssetImplementationDetail> implDetails2)
    {
        // Comparing as sets ignores order and collapses duplicates.
        Set<AcdlAssetImplementationDetail> implDetailsSet1 = new HashSet<AcdlAssetImplementationDetail>(implDetails1);
        Set<AcdlAssetImplementationDetail> implDetailsSet2 = new HashSet<AcdlAssetImplementationDetail>(implDetails2);

        return implDetailsSet1.equals(implDetailsSet2);
    }

    /**
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return String.format("AcdlAssetImplementation: (type=%s, ImplementationDetails=%s)", type, implDetails);
    }

}
