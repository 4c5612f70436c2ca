#!/bin/sh
# STAND-IN for the hosted mail server's account removal, which is not in the tree: the hosted edition
# runs <server home>/scripts/delete_account.sh <domain> <user> when a customer's mail account goes
# (RemoteServiceBase.deleteEmailAccount). It records the removal of <user>@<domain> in accounts.txt
# next to it and succeeds.
echo "$(date -u '+%Y-%m-%d %H:%M:%S') removed $2@$1" >> "$(dirname "$0")/accounts.txt"
