package com.tormeria.hkdhisfront.appoint;

import lombok.Data;

/**
 * Stand-in for the maker's library type of the same name (stubs/): only the members that Back end uses.
 */
@Data
public class ReponseItemVo {
}
