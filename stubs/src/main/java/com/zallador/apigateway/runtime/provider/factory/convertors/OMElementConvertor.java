// Stand-in for the maker's policy runtime: converts a policy action into the XML its mediator factory reads.
package com.zallador.apigateway.runtime.provider.factory.convertors;

/**
 * Marks a convertor for one policy action template. The XML conversion itself belongs to the
 * maker's mediation engine and is not part of this stand-in.
 */
public interface OMElementConvertor {
}
