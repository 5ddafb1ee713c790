package com.dorrerio.nv.dto;

/**
 * A row of the page table, as RumAnalyzeDataDTO may carry it.
 */
public class NVPageTableDTO
{
}
