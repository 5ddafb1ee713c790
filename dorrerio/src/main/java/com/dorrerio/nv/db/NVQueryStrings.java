package com.dorrerio.nv.db;

/**
 * Base class of the classes that build RUM queries.
 */
public class NVQueryStrings
{
}
