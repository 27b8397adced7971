package com.fenvenex.utilities.parser.fbdi;

/**
 * Static helpers for correcting and mapping names, column checks, row algorithms and data types used
 * when parsing FBDI import files.
 */
public class FBDICorrections {

    /**
     * Identity hook: returns the table name unchanged, so callers can always route names through
     * here.
     */
    public static String tableName(String s) {
        return s;
    }
    
    
    /**
     * function will rename some tables as per UCM file naming convention
     * @param template name of the import template
     * @param table name of the table
     * @return the table name to use for the UCM file
     */
    public static String ucmFileName(String template, String table) {
        // This first chain runs for every template. Its result is then fed into the
        // template-specific blocks below, so those blocks compare against the renamed value, not
        // the caller's original. Every comparison ignores case, but the returned name always uses
        // the exact casing written here. A name that matches nothing is returned unchanged, and a
        // null table comes back as null.
        if("PozSupContacts".equalsIgnoreCase(table)) {
            table = "PozSupContactsInt";
        }
        else if("PozSuppContactAddressesInt".equalsIgnoreCase(table)) {
            table = "PozSupContactAddressesInt";
        }
        else if("Customers".equalsIgnoreCase(table)) {
            table = "ArUpdCustomers";
        }
        else if("Contacts".equalsIgnoreCase(table)) {
            table = "ArUpdContacts";
        }
        else if("CustomerBankAccounts".equalsIgnoreCase(table)) {
            table = "ArUpdBankAccounts";
        }
        else if("ReferenceAccounts".equalsIgnoreCase(table)) {
            table = "ArUpdRefAccounts";
        }
        else if("HzImpAcctsiteusesT".equalsIgnoreCase(table)) {
            table = "HzImpAcctSiteUsesT";
        }
        else if("HzImpAcctsitesT".equalsIgnoreCase(table)) {
            table = "HzImpAcctSitesT";
        }
        else if("HzImpContactptsT".equalsIgnoreCase(table)) {
            table = "HzImpContactPtsT";
        }
        else if("HzImpContactroles".equalsIgnoreCase(table)) {
            table = "HzImpContactRoles";
        }
        else if("HzImpAccountrels".equalsIgnoreCase(table)) {
            table = "HzImpAccountRels";
        }
        else if("HzImpAcctcontactsT".equalsIgnoreCase(table)) {
            table = "HzImpAcctContactsT";
        }
        else if("HzImpPartysitesT".equalsIgnoreCase(table)) {
            table = "HzImpPartySitesT";
        }
        else if("HzImpPartysiteusesT".equalsIgnoreCase(table)) {
            table = "HzImpPartySiteUsesT";
        }
        else if("HzImpPersonlang".equalsIgnoreCase(table)) {
            table = "HzImpPersonLang";
        }
        else if("HzImpRoleResp".equalsIgnoreCase(table)) {
            table = "HzImpRoleResp";
        }
        
        
        // Each template block is a separate if, not an else-if, so several blocks could run in
        // turn. Only blocks whose template string matches have any effect.
        if("POPurchaseOrderImportTemplate".equalsIgnoreCase(template)) {
            if("PoHeadersInterface".equalsIgnoreCase(table)) {
                table = "PoHeadersInterfaceOrder";
            }
            else if("PoLinesInterface".equalsIgnoreCase(table)) {
                table = "PoLinesInterfaceOrder";
            }
            else if("PoDistributionsInterface".equalsIgnoreCase(table)) {
                table = "PoDistributionsInterfaceOrder";
            }
            else if("PoLineLocationsInterface".equalsIgnoreCase(table)) {
                table = "PoLineLocationsInterfaceOrder";
            }
        }
        
        if("POBlanketPurchaseAgreementImportTemplate".equalsIgnoreCase(template)) {
            if("PoHeadersInterface".equalsIgnoreCase(table)) {
                table = "PoHeadersInterfaceBlanket";
            }
            else if("PoLinesInterface".equalsIgnoreCase(table)) {
                table = "PoLinesInterfaceBlanket";
            }
            else if("PoLineLocationsInterface".equalsIgnoreCase(table)) {
                table = "PoLineLocationsInterfaceBlanket";
            }
            else if("PoGaOrgAssignInterface".equalsIgnoreCase(table)) {
                table = "PoGAOrgAssignInterfaceBlanket";
            }
            else if("PoAttrValuesInterface".equalsIgnoreCase(table)) {
                table = "PoAttrValuesInterfaceBlanket";
            }
            else if("PoAttrValuesTlpInterface".equalsIgnoreCase(table)) {
                table = "PoAttrValuesTlpInterfaceBlanket";
            }
        }
        
        if("POContractPurchaseAgreementImportTemplate".equalsIgnoreCase(template)) {
            if("PoHeadersInterface".equalsIgnoreCase(table)) {
                table = "PoHeadersInterfaceContract";
            }
            else if("PoGaOrgAssignInterface".equalsIgnoreCase(table)) {
                table = "PoGAOrgAssignInterfaceContract";
            }
        }
        if("ProjectImportTemplate".equalsIgnoreCase(template)) {
            if("Projects".equalsIgnoreCase(table)) {
                table = "PjfProjectsAllXface";
            }
            else if("Tasks".equalsIgnoreCase(table)) {
                table = "PjfProjElementsXface";
            }
            else if("ProjectClassifications".equalsIgnoreCase(table)) {
                table = "PjfProjectClassesInt";
            }
            else if("ProjectTeamMembers".equalsIgnoreCase(table)) {
                table = "PjfProjectPartiesInt";
            }
            else if("ProjectExpenseResources".equalsIgnoreCase(table)) {
                table = "PjtProjectNonLaborResourcesInt";
            }
            else if("TaskResources".equalsIgnoreCase(table)) {
                table = "PjtTaskResourcesInt";
            }
            else if("TaskDependencies".equalsIgnoreCase(table)) {
                table = "PjtTaskDependenciesInt";
            }
            else if("TeamMemberProgress".equalsIgnoreCase(table)) {
                table = "PjtTeamMemberProgressInt";
            }
            else if("ProjectCodes".equalsIgnoreCase(table)) {
                table = "PjtProjectCodesInt";
            }
            else if("TransactionControls".equalsIgnoreCase(table)) {
                table = "PjtTransactionControlsInt";
            }
            else if("TaskCodes".equalsIgnoreCase(table)) {
                table = "PjtTaskCodesInt";
            }
        }
        
        if("ImportAwards".equalsIgnoreCase(template)) {
            if("Awards".equalsIgnoreCase(table)) {
                // Some results already end in ".csv" while most do not, so callers must not assume
                // they can add an extension to every value.
                table = "GmsAwardHeadersInterface.csv";
            }
            else if("AwardFundingSources".equalsIgnoreCase(table)) {
                table = "GmsAwardFundSrcInterface";
            }
            else if("AwardProjects".equalsIgnoreCase(table)) {
                table = "GmsAwardProjectsInterface";
            }
            else if("AwardBudgetPeriods".equalsIgnoreCase(table)) {
                table = "GmsAwardBdgtPeriodsInterface";
            }
            else if("AwardOrganizationCredits".equalsIgnoreCase(table)) {
                table = "GmsAwardOrgCreditsInterface";
            }
            else if("AwardPersonnel".equalsIgnoreCase(table)) {
                table = "GmsAwardPersonnelInterface";
            }
            else if("AwardFunding".equalsIgnoreCase(table)) {
                table = "GmsAwardFundingInterface";
            }
            else if("AwardFundingAllocations".equalsIgnoreCase(table)) {
                table = "GmsAwardFundAllocInterface";
            }
        }
        
        if("ImportGrantsPersonnel".equalsIgnoreCase(template)) {
            if("GrantsPersonnel".equalsIgnoreCase(table)) {
                table = "GmsPersonnelInterface.csv";
            }
        }
        
        if("PriceListsImportBatchTemplate".equalsIgnoreCase(template)) {
            if("QpPriceListsInt".equalsIgnoreCase(table)) {
                table = "PriceListsHeaders";
            }
            else if("QpPriceListSetsInt".equalsIgnoreCase(table)) {
                table = "PriceListsSets";
            }
            else if("QpPriceListItemsInt".equalsIgnoreCase(table)) {
                table = "PriceListsItems";
            }
            else if("QpPriceListChargesInt".equalsIgnoreCase(table)) {
                table = "PriceListsCharges";
            }
        }
        if("ProjectUnprocessedMiscellaneousExpenditureItemImportTemplate".equalsIgnoreCase(template)) {
            if("PJC_TXN_XFACE_STAGE_ALL".equalsIgnoreCase(table)) {
                table = "PjcTxnXfaceStageAll_misc.csv";
            }
        }
        
        // This is the same template as the block above, but it matches the upper-case underscore
        // form of the header table. This lets that spelling map straight to a file name with
        // ".csv" included.
        if("POContractPurchaseAgreementImportTemplate".equalsIgnoreCase(template)) {
            if("PO_HEADERS_INTERFACE".equalsIgnoreCase(table)) {
                table = "PoHeadersInterfaceContract.csv";
            }
        }
        
        // Unlike the other checks, this one matches by case-sensitive prefix, so any template name
        // that begins with this text qualifies. It also calls a method on template, so a null
        // template throws NullPointerException here, even though every earlier check simply
        // treated null as no match.
        if(template.startsWith("InventoryTransactionImportTemplate")) {
            if("CstIIncomingTxnCosts".equalsIgnoreCase(table)) {
                table = "CstTransCostInterface";
            }
        }
        
        return table;
    }
    
    /**
     * column name need to be excluded or not, return false to skip the column.
     * @param table name of the table
     * @param column name of the column
     * @return false to skip the column, true otherwise
     */
    public static boolean columnCheck(String table, String column) {
        // Only BATCH_ID in these two tables is skipped. Every other table and column pair returns
        // true, and a null table or column also returns true.
        if("POZ_SUP_CONTACTS".equalsIgnoreCase(table)) {
            if("BATCH_ID".equalsIgnoreCase(column)) {
                return false;
            }
        }
        if("POZ_SUPP_CONTACT_ADDRESSES_INT".equalsIgnoreCase(table)) {
            if("BATCH_ID".equalsIgnoreCase(column)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * This can only clear the required flag, never set it. For any pair other than the one below,
     * the caller's value is returned as given.
     */
    public static boolean checkColRequired(String table, String column, boolean required) {
        if("POS_SUPPLIERS_INT".equalsIgnoreCase(table)) {
            if("BUSINESS_RELATIONSHIP".equalsIgnoreCase(column)) {
                required = false;
            }
        }
        return required;
    }
    
    /**
     * returns the row algorithm used for grouping: "DOO" for DOO_ tables,
     * "PJO_BUDGETS_XFACE" for that table and "PRIMARY" otherwise
     * @param table name of the table
     * @return the row algorithm name
     */
    public static String getRowAlgorithm(String table) {
        // The checks run in order, and the DOO_ prefix test is case-sensitive while the
        // PJO_BUDGETS_XFACE test ignores case. For example, "doo_x" falls through to "PRIMARY". A
        // null table throws NullPointerException.
        String algorithm;
        
                // creation of rowAlgorithm for grouping
        if(table.startsWith("DOO_")) {
            // only FBDI starting with the DOO_ name 
            algorithm = "DOO";
        }
        else if(table.equalsIgnoreCase("PJO_BUDGETS_XFACE")) {
            // only FBDI with the PJO_BUDGETS_XFACE
            algorithm = "PJO_BUDGETS_XFACE";          
        }
        else {
            // default row algorithm
            algorithm = "PRIMARY";          
        }
        
        return algorithm;
    }
     
            
    /**
     * Identity hook: returns the column name unchanged. The table argument is not used.
     */
    public static String columnName(String table, String column) {

        return column;
    }
    
    /**
     * This only ever overrides the type with "<<date>>". For any pair not listed, the incoming
     * type is returned as given, including null. The table blocks are independent ifs, so the last
     * matching block decides. Because of the DOO_ startsWith test, a null table throws
     * NullPointerException.
     */
    public static String dataType(String table, String column, String type) {
        
        // date type set for INV_TRANSACTIONS_INTERFACE
        if("INV_TRANSACTIONS_INTERFACE".equalsIgnoreCase(table)) {
            if("TRANSACTION_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }   
            else if("TAX_INVOICE_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }            
        }
        
        if("IBY_TEMP_PMT_INSTR_USES".equalsIgnoreCase(table)) {
            if("ACCOUNT_ASSIGNMENT_START_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }   
            else if("ACCOUNT_ASSIGNMENT_END_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }            
        }
        
        // date type set for EGP_ITEM_REVISIONS_INTERFACE
        if("EGP_ITEM_REVISIONS_INTERFACE".equalsIgnoreCase(table)) {
            // For this table only numbers 1 to 5 of the ATTRIBUTE_DATE and ATTRIBUTE_TIMESTAMP
            // columns become dates. Any other number keeps the incoming type.
            if("EFFECTIVITY_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }   
            else if("ECN_INITIATION_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }            
            else if("IMPLEMENTATION_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }            
            else if("ATTRIBUTE_DATE1".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }            
            else if("ATTRIBUTE_DATE2".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }            
            else if("ATTRIBUTE_DATE3".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }            
            else if("ATTRIBUTE_DATE4".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }            
            else if("ATTRIBUTE_DATE5".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }            
            else if("ATTRIBUTE_TIMESTAMP1".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }            
            else if("ATTRIBUTE_TIMESTAMP2".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }            
            else if("ATTRIBUTE_TIMESTAMP3".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }            
            else if("ATTRIBUTE_TIMESTAMP4".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }            
            else if("ATTRIBUTE_TIMESTAMP5".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }            
        }
        
        if("HZ_IMP_PARTYSITES_T".equalsIgnoreCase(table)) {
            if("PARTY_SITE_FROM_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }   
            else if("PARTY_SITE_TO_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }            
        }
        
        // date type set for DOO_ tables
        if(table.startsWith("DOO_")) {
            if("CURRENCY_CONVERSION_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("TRANSACTION_ON".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            
            else if("REQUEST_CANCEL_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            
            else if("PRICED_ON".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("REQUESTED_SHIP_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("REQUESTED_ARRIVAL_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("SCHEDULE_SHIP_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("SCHEDULE_ARRIVAL_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("REQUEST_CANCEL_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("EARLIEST_ACCEPTABLE_SHIP_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("LATEST_ACCEPTABLE_SHIP_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("EARLIEST_ACCEPTABLE_ARRIVAL_DA".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("LATEST_ACCEPTABLE_ARRIVAL_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("PROMISE_SHIP_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("PROMISE_ARRIVAL_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("CONTRACT_START_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("CONTRACT_END_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("REQUIRED_FULFILLMENT_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("CREDIT_AUTHORIZATION_EX_DA".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("CANCELLATION_EFFECTIVE_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("DATE_DATE_VALUE_FOR_THE_IT_AT".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("TIM_TIM_ST_VA_FO_TH_IT_AT".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("BILLING_PERIOD_START_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("BILLING_PERIOD_END_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("BILLING_TRANSACTION_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("CANCELLATION_EFFECTIVE_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if("EXPENDITURE_ITEM_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }
            else if(column.startsWith("ATTRIBUTE_DATE")) {
                type = "<<date>>";
            }   
            else if(column.startsWith("ATTRIBUTE_TIMESTAMP")) {
                type = "<<date>>";
            }                      
           
        }
        
        if("POZ_SUP_CONTACTS".equalsIgnoreCase(table)) {
            if("INACTIVE_DATE".equalsIgnoreCase(column)) {
                type = "<<date>>";
            }         
        }
        
        return type;
    }

    /**
     * Hook for a workbook and table whose columns are fixed here instead of read from the sheet.
     * No pair is listed, so every call returns null and the columns come from the sheet.
     * @param workbookName name of the workbook the table comes from
     * @param table name of the table without prefix
     * @return the columns to use, or null to read them from the sheet
     */
    public static java.util.ArrayList<FBDIColumn> overrideCols(String workbookName, String table) {
        return null;
    }

}
