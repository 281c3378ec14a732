// Stand-in for the maker's gateway exceptions: marks an exception raised because a policy was violated.
package com.zallador.pg.exceptions;

public interface IPolicyViolationException {
}
